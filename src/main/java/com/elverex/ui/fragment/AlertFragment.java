/*
 * Shows each locally stored plan as a row with its unread-alert count, plus a general unread count
 * kept under plan id 0, inside a screen hosted by MainActivity. When the view is created it
 * fetches the alert list, stores each alert through AlertHelper, and only then inflates the plan
 * rows, so the counts include the new alerts. If the fetch fails, the rows are still built from
 * whatever alerts are already stored. onResume recounts each row from the plan id kept in its tag,
 * and every count update also refreshes MainActivity's alert menu badge.
 */
package com.elverex.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.api.FetchAlertListRequest;
import com.elverex.download.DownloadManager;
import com.elverex.download.PlanData;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.DialogLoginHelper;
import com.elverex.helper.PlanSnapshotImageHelper;
import com.elverex.model.Alert;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.FamilyProfileActivity;
import com.elverex.ui.MainActivity;

import it.app3.android.log.Log;
import it.app3.android.ut.helper.DialogHelper;

import java.util.List;

public class AlertFragment extends Fragment {

    protected static final String TAG = AlertFragment.class.getSimpleName();
    /**
     * Holds one inflated row per local plan, each tagged with its plan id. addDistricts fills it
     * and onResume walks it, so it stays empty until the first fetch has finished.
     */
    private LinearLayout container;

    public static AlertFragment newInstance() {
        return new AlertFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar title is set only when the host is MainActivity; any other host keeps its
        // own toolbar.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setupToolbar(getString(R.string.center_alert));
        }
        return inflater.inflate(R.layout.fragment_alert, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View familyProfileButton = view.findViewById(R.id.family_profile_button);
        familyProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests get the login dialog instead of the family profile screen.
                if(ElverexApp.isGuest()){
                    DialogLoginHelper.show(getActivity());
                }else {
                    Intent intent = new Intent(getActivity(), FamilyProfileActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The header row opens alert detail with no plan. This matches its unread count, which is
        // read under plan id 0.
        view.findViewById(R.id.container_elverex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)requireActivity()).startPlanAlertDetail(null);
            }
        });
        container = view.findViewById(R.id.district_container_layout);
        // Runs on every view creation, so returning to this screen fetches the alerts again.
        getAlertListAndAddAlerts();
    }

    private void addDistricts() {
        DownloadManager downloadManager = ElverexApp.getDownloadManagerInstance(getActivity());
        List<PlanData> planIds = ElverexApp.getLocalPlanIdList();
        for (int i = 0; i < planIds.size(); i++) {
            // A plan id with no stored snapshot still gets a row: its texts stay as inflated, the
            // cover loader receives null, and tapping the row passes null.
            final PlanSnapshot planSnapshot = downloadManager.getPlanSnapshot(planIds.get(i).getPlanId());
            final View planView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_district, null);
            if (planSnapshot != null && planSnapshot.getAgency() != null && planSnapshot.getAgency().getDistrict() != null) {
                TextView districtTextView = planView.findViewById(R.id.plan_title_textview);
                districtTextView.setText(planSnapshot.getAgency().getDistrict().getDistrictName());
                TextView provinceTextView = planView.findViewById(R.id.plan_sub_title_textview);
                provinceTextView.setText(planSnapshot.getAgency().getDistrict().getDistrictProvince());

                TextView alertTxtView = planView.findViewById(R.id.alert_number_textview);
                // The row's count is looked up by the snapshot's packet id, while the tag set
                // below holds the plan id that onResume uses.
                int countDistrictAlert = AlertHelper.getAlertNumberNotReadForPlan(planSnapshot.getPacketId());
                setNumberTextView(alertTxtView, countDistrictAlert);


            }
            ImageView coverImageView = planView.findViewById(R.id.plan_cover_imageview);
            PlanSnapshotImageHelper.loadImgSmall(getContext(), coverImageView, planSnapshot);
            // Only the final row hides its divider: with 3 plans, only the row at index 2 loses
            // its bottom line.
            if (i == planIds.size() - 1) {
                planView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            }
            planView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)requireActivity()).startPlanAlertDetail(planSnapshot);
                }
            });
            // onResume reads this tag back as a Long to recount this row.
            planView.setTag(planIds.get(i).getPlanId());
            container.addView(planView);
        }
        TextView alertTxtViewElverex = requireActivity().findViewById(R.id.alert_number_elverex_textview);
        int countAlert = AlertHelper.getAlertNumberNotReadForPlan(0);
        setNumberTextView(alertTxtViewElverex, countAlert);
        // Keeps the activity's menu badge in step with the counts just shown.
        refreshMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the fetch finishes there are no rows, so only the general count below is
        // refreshed.
        for(int i = 0; i < container.getChildCount(); i++){
            View view = container.getChildAt(i);
            long planId = (Long) view.getTag();
            TextView alertTxtView = view.findViewById(R.id.alert_number_textview);
            int countAlert = AlertHelper.getAlertNumberNotReadForPlan(planId);
            setNumberTextView(alertTxtView, countAlert);
        }
        TextView alertTxtViewElverex = requireActivity().findViewById(R.id.alert_number_elverex_textview);
        int countAlert = AlertHelper.getAlertNumberNotReadForPlan(0);
        setNumberTextView(alertTxtViewElverex, countAlert);
        refreshMenu();
    }

    /**
     * For example, a value of 3 shows "3", while 0 or less hides the badge entirely.
     */
    private void setNumberTextView(TextView textView, int value) {
        textView.setText(String.valueOf(value));
        textView.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
    }

    public void getAlertListAndAddAlerts() {
        Log.d(TAG, "LOCAL PLAN ID LIST SIZE" + ElverexApp.getLocalPlanIdList().size());
        // Without an external files directory the fetch is skipped and no rows are built. The
        // error dialog appears only while the fragment is visible.
        if(requireActivity().getExternalFilesDir(null) == null) {
            if(isVisible()) {
                DialogHelper.showDialog(requireActivity(), getString(R.string.alert_no_ext_files_dir_error), null);
            }
            return;
        }

        FetchAlertListRequest request = new FetchAlertListRequest();
        @SuppressWarnings("all") final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        request.setOnFinishListener(new OnFinishListener<List<Alert>>() {
            @Override
            public void onFinish(List<Alert> alerts, boolean isCached) {
                // The dialog is dismissed before the isAdded check, so it never outlives a
                // detached fragment.
                dialog.dismiss();
                // A screen left meanwhile fetches its alerts again when next shown.
                if (!isAdded()) {
                    return;
                }
                // Alerts are stored before the rows are built, so each unread count already
                // includes them.
                for (Alert alert : alerts) {
                    AlertHelper.addAlert(getActivity(), alert);
                }
                addDistricts();
            }
        });
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                dialog.dismiss();
                if (!isAdded()) {
                    return;
                }
                DialogHelper.showDialog(requireActivity(), getString(R.string.network_error), null);
                // Rows are still built after a failure, with counts taken from previously stored
                // alerts.
                addDistricts();
            }
        });
        Blowfish.start(request);
    }

    private void refreshMenu() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshNumberMenuAlert();
        }
    }
}
