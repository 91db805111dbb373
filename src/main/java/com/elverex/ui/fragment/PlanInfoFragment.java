/*
 * Shows one plan's page: its header and snapshot image, today's and tomorrow's warnings as rows of
 * icons, the alert list and the last update time, all read from the app's download manager by plan
 * id. The id comes from the arguments set in newInstance and is read back in onCreateView.
 * onViewCreated binds the views, wires the clicks and calls refreshView, which the owning pager
 * calls again once fresh data is stored. The pager can also call setHeaderForUpdate to flag a
 * newer version; a confirmed dialog then opens the snapshot screen to download it.
 */
package com.elverex.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.helper.PlanSnapshotImageHelper;
import com.elverex.helper.WarningHelper;
import com.elverex.model.Alert;
import com.elverex.model.PlanInfo;
import com.elverex.model.PlanSnapshot;
import com.elverex.model.Warning;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PlanDetailActivity;
import com.elverex.ui.PlanSnapshotDetailActivity;
import com.elverex.ui.widget.PlanHeader;

import it.app3.android.ut.helper.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PlanInfoFragment extends Fragment {


    private static final String TAG = PlanInfoFragment.class.getSimpleName();

    public static final String EXTRA_PLAN_ID = "EXTRA_PLAN_ID";

    private ImageView imageView;
    private TextView detailTextView;
    private LinearLayout warningsLayout;
    private LinearLayout alertsLayout;
    private PlanHeader planHeader;
    private TextView lastUpdateTextView;

    /**
     * Boxed so that null can mean the arguments have not been read yet. It is set only in
     * onCreateView, so refreshView does nothing on calls made before that.
     */
    private Long planId;

    public PlanInfoFragment() {
    }

    /**
     * Package-private factory used by the pager. The id travels in the arguments bundle, which the
     * framework keeps when it recreates the fragment, and onCreateView reads it back from there.
     */
    static PlanInfoFragment newInstance(long planID) {
        PlanInfoFragment planInfoFragment = new PlanInfoFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_PLAN_ID, planID);
        planInfoFragment.setArguments(args);
        return planInfoFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan_info, container, false);
        // Expects the fragment to have been built through newInstance, since getArguments() must
        // not be null here. A missing key would give 0 rather than null.
        planId = getArguments().getLong(EXTRA_PLAN_ID);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        warningsLayout = view.findViewById(R.id.warnings_container_layout);
        alertsLayout = view.findViewById(R.id.alerts_container_layout);
        planHeader = view.findViewById(R.id.plan_header);
        imageView = view.findViewById(R.id.plan_snapshot_imageview);
        detailTextView = view.findViewById(R.id.plan_detail_textview);
        lastUpdateTextView = view.findViewById(R.id.last_update_textview);

        // The detail screen is started from the host activity, so its result reaches the
        // activity's onActivityResult, not this fragment.
        detailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PlanDetailActivity.class);
                intent.putExtra("PLAN_ID", planId);
                getActivity().startActivityForResult(intent, 297);
            }
        });

        view.findViewById(R.id.level_alert_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WarningHelper.openDisambiguationPage(getActivity());
            }
        });

        // One listener is shared by the warning label and the whole alerts container. Outside
        // MainActivity a tap does nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permette di aprire gli alert
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showAlertFragment();
                }
            }
        };
        view.findViewById(R.id.warning_textview).setOnClickListener(onClickListener);
        alertsLayout.setOnClickListener(onClickListener);

        // All views must be bound above before this call, because refreshView writes into them.
        refreshView();
    }


    /**
     * Adds one row for one day: the date of the first warning in the list, then one icon per
     * warning. An empty list adds nothing. A list whose warnings are all skipped still adds the
     * row, showing only its date.
     */
    private void createWarningRow(List<Warning> warningList) {
        // Prints the day name and day/month on two lines. For example, a Tuesday the 5th of month
        // 3 gives "Tue\n05/03" in an English locale, which is upper-cased below to "TUE\n05/03".
        SimpleDateFormat sdf = new SimpleDateFormat("EEE\ndd/MM", Locale.getDefault());

        if (!warningList.isEmpty() && warningsLayout != null) {

            // Inflated with no parent, so the root's layout params from the XML are not applied.
            // The finished row is appended to warningsLayout at the end.
            View warningView = LayoutInflater.from(getActivity()).inflate(R.layout.warning, null);
            String date = "";
            // Only the first warning's date labels the row; the dates of the other warnings are
            // never read.
            if (warningList.get(0).getDate() != null) {
                date = sdf.format(warningList.get(0).getDate());
            }
            ((TextView) warningView.findViewById(R.id.warning_date_textview)).setText(date.toUpperCase());


            for (Warning warning : warningList) {
                // Non mostra le allerte con rischio sconosciuto
                if (warning.getRisk() != Warning.Risk.SCONOSCIUTO) {
                    int res = WarningHelper.getWarningIcon(warning);
                    // A zero resource id means WarningHelper returned no icon for this warning, so
                    // it is skipped as well.
                    if (res != 0) {
                        ImageView imageView = new ImageView(getActivity());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // A right margin of 30 raw pixels, not dp, separates consecutive icons.
                        layoutParams.setMargins(0, 0, 30, 0);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageResource(res);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WarningHelper.openDisambiguationPage(getActivity());
                            }
                        });

                        ((LinearLayout) warningView.findViewById(R.id.container_circle_layout)).addView(imageView);
                    }
                }
            }

            /*
            Add warningView to View
             */
            warningsLayout.addView(warningView);
        }
    }

    /**
     * Read by the pager to match version updates to pages. It returns null until onCreateView has
     * run.
     */
    public Long getPlanId() {
        return planId;
    }

    /**
     * Shows the update icon and makes the header open a yes/no dialog; only the positive button
     * goes on to the download screen with versionId. planHeader is bound in onViewCreated, so the
     * page's view must exist before this is called. A second call replaces the listener, so the
     * latest versionId is the one used.
     */
    public void setHeaderForUpdate(final Long versionId) {
        planHeader.setIconUpdateVisible(true);
        planHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showDialog(getActivity(), getActivity().getString(R.string.plan_update_message), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            goToDownloadActivity(versionId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the stored snapshot together with the new version id. The request code lets the host
     * activity recognise the update result in its onActivityResult.
     */
    private void goToDownloadActivity(Long versionId) {
        PlanSnapshot planSnapshot = ElverexApp.getDownloadManagerInstance(getActivity()).getPlanSnapshot(planId);
        Intent intent = new Intent(getActivity(), PlanSnapshotDetailActivity.class);
        intent.putExtra("PLAN_SHAPSHOT", planSnapshot);
        intent.putExtra("EXTRA_UPDATE_VERSION_LONG", versionId);
        getActivity().startActivityForResult(intent, PlanDetailActivity.REQ_CODE_UPDATE_PLAN);
    }


    /**
     * Rebuilds the page from stored data. Both containers are cleared before they are refilled, so
     * repeated calls don't duplicate rows. Nothing changes when planId is unset or no PlanInfo is
     * stored for it. The snapshot is passed to the header and the image loader exactly as the
     * manager returns it.
     */
    public void refreshView() {
        if (planId != null) {
            PlanSnapshot planSnapshot = ElverexApp.getDownloadManagerInstance(getActivity()).getPlanSnapshot(planId);
            PlanInfo planInfo = ElverexApp.getDownloadManagerInstance(getActivity()).getPlanInfo(planId);
            if (planInfo != null) {

                planHeader.setup(planSnapshot);

                PlanSnapshotImageHelper.loadImgBig(getActivity(), imageView, planSnapshot);

                // Svuota il layout e aggiunge le allerte di oggi e domani
                if (warningsLayout != null) {
                    // Today's row is added before tomorrow's, so the order of these two calls
                    // fixes the order on screen.
                    warningsLayout.removeAllViews();

                    createWarningRow(planInfo.getTodayWarning());
                    createWarningRow(planInfo.getTomorrowWarning());
                }

                // Svuota il layout e aggiunge gli alert
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM", Locale.getDefault());
                if (alertsLayout != null) {
                    alertsLayout.removeAllViews();
                    for (Alert alert : planInfo.getAlertList()) {
                        View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.alert, null);
                        // An alert created on day 05 of month 03 with text "Flood" becomes "05/03:
                        // Flood". With no creation date, the text stands alone with no separator.
                        String date = alert.getCreationDate() != null ? sdf.format(alert.getCreationDate()) : "";
                        date = date.length() > 0 ? date + ": " : date;
                        // The alert layout's root view is cast to TextView on the next line, so
                        // that layout must be a single TextView.
                        String content = date + alert.getText();
                        ((TextView) alertView).setText(content);

                        /*
                        Add alertView to View
                         */
                        alertsLayout.addView(alertView);
                    }
                }

                // Formatta la data in maniera dinamica in base al locale
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE dd/MM/yyyy 'ore' HH:mm", Locale.getDefault());
                // The quoted word in the pattern is printed as literal text. The formatted time
                // fills the format placeholder of the last_update_s string resource.
                String formattedLastUpdateString = String.format(getString(R.string.last_update_s), dateTimeFormat.format(planInfo.getLastUpdate()));
                lastUpdateTextView.setText(formattedLastUpdateString);
            }
        }
    }

}
