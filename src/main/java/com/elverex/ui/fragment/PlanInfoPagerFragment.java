/*
 * Hosts one PlanInfoFragment page per locally saved plan in a swipeable pager with a dot
 * indicator, and keeps the toolbar's alert, Twitter and radar actions tied to the page on screen.
 * Each resume downloads fresh info for all local plans behind a progress dialog and, when the load
 * finishes, refreshes every page. After finished, stopped or error it asks the server which plans
 * changed. Plans answered with version 0 are unsubscribed and deleted and the pages are rebuilt,
 * while the other plans returned flag their page header for an update. localPlans, the adapter and
 * the pager are shared by all these steps and are set up in onCreateView.
 */
package com.elverex.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.api.FetchPlansToBeUpdatedRequest;
import com.elverex.download.DownloadManager;
import com.elverex.download.PlanData;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.OneSignalHelper;
import com.elverex.model.PlanDataModel;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PlanAlertActivity;

import it.app3.android.log.Log;
import it.app3.android.ut.adapter.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class PlanInfoPagerFragment extends Fragment {

    protected static final String TAG = PlanInfoPagerFragment.class.getSimpleName();

    protected static final String EXTRA_PLAN_ID = "EXTRA_PLAN_ID";

    private FragmentPagerAdapter adapter;
    private ViewPager pager;
    CircleIndicator indicator;

    /**
     * Copy of the app's local plan list taken in setupAdapter. Page i shows localPlans.get(i), and
     * the menu actions rely on that index match.
     */
    private List<PlanData> localPlans;
    /**
     * The dialog of the plan info load that onResume started; onPause closes it.
     */
    private ProgressDialog progress;

    public PlanInfoPagerFragment() {
    }

    /**
     * A null planId stores no arguments, so setupAdapter opens the pager on the first page.
     */
    public static PlanInfoPagerFragment newInstance(Long planId) {
        PlanInfoPagerFragment planInfoPagerFragment = new PlanInfoPagerFragment();
        if (planId != null) {
            Bundle args = new Bundle();
            args.putLong(EXTRA_PLAN_ID, planId);
            planInfoPagerFragment.setArguments(args);
        }
        return planInfoPagerFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Builds a new adapter on each call from the current local plan list and selects the page of
     * the requested plan. With plans 12, 40 and 7 and argument 40, the pager opens at index 1;
     * with no match it opens at index 0. If an id appears twice, the later index wins.
     */
    private void setupAdapter() {
        adapter = new FragmentPagerAdapter(getChildFragmentManager());
        localPlans = ElverexApp.getLocalPlanIdList();

        int index = 0;
        for (int i = 0; i < localPlans.size(); i++) {
            adapter.add(PlanInfoFragment.newInstance(localPlans.get(i).getPlanId()));
            if (getArguments() != null && getArguments().containsKey(EXTRA_PLAN_ID) && getArguments().getLong(EXTRA_PLAN_ID) == localPlans.get(i).getPlanId()) {
                index = i;
            }
        }

        pager.setAdapter(adapter);
        // Keeps every page alive off screen, so that refreshView and setHeaderForUpdate reach
        // pages that are not visible.
        pager.setOffscreenPageLimit(localPlans.size());
        indicator.setViewPager(pager);
        pager.setCurrentItem(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setupToolbar(null);
        }

        View rootView = inflater.inflate(R.layout.fragment_plan_info_pager, container, false);

        pager = rootView.findViewById(R.id.pager);
        indicator = rootView.findViewById(R.id.dots_indicator_layout);

        //aggiungi panel di default come adapter, associa il circle indicator al viewpager
        setupAdapter();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the menu so that setAlertCurrentPlan reads the plan of the newly
                // selected page.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this screen reloads the plan info and shows a
        // new dialog.
        getUserPlansInfo();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The load goes on without its dialog; the next resume shows a new one.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated first because setAlertCurrentPlan looks up menu_alerts in it.
        inflater.inflate(R.menu.menu_alert, menu);

        super.onCreateOptionsMenu(menu, inflater);

        setAlertCurrentPlan(menu);
    }

    private void setAlertCurrentPlan(Menu menu) {

        // The plan id is captured when the menu is built. onPageSelected rebuilds the menu, so the
        // alert button follows the visible page.
        final long planId = localPlans.get(pager.getCurrentItem()).getPlanId();

        AlertHelper.setAlertNumberOnToolbarPlan(menu.findItem(R.id.menu_alerts), planId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlanSnapshot planSnapshot = ElverexApp.getDownloadManagerInstance(getActivity()).getPlanSnapshot(planId);
                Intent intent = new Intent(getActivity(), PlanAlertActivity.class);
                intent.putExtra("PLAN_SHAPSHOT", planSnapshot);
                startActivity(intent);
            }
        });
    }

    /**
     * Twitter and radar both pass the current page's plan id under "extra-plan-id". Both items are
     * reported as handled even when the host isn't MainActivity and nothing opens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Mostra i tweet del piano
        if (menuItem.getItemId() == R.id.menu_twitter) {
            if (getActivity() instanceof MainActivity) {
                final long planId = localPlans.get(pager.getCurrentItem()).getPlanId();
                Bundle bundle = new Bundle();
                bundle.putLong("extra-plan-id", planId);
                ((MainActivity) getActivity()).showTwitterFragment(bundle);
            }
            return true;
        }

        // Mostra il radar del piano
        if (menuItem.getItemId() == R.id.menu_radar) {
            if (getActivity() instanceof MainActivity) {
                final long planId = localPlans.get(pager.getCurrentItem()).getPlanId();
                Bundle bundle = new Bundle();
                bundle.putLong("extra-plan-id", planId);

                ((MainActivity) getActivity()).showRadarFragment(bundle);
            }
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Asks the server about every local plan. In the result, a version id of 0 marks a plan to
     * drop from the device, and any other id is a newer version for that plan's page.
     */
    private void getPlanVersionUpdate() {

        FetchPlansToBeUpdatedRequest fetchPlansToBeUpdatedRequest = new FetchPlansToBeUpdatedRequest(localPlans);
        fetchPlansToBeUpdatedRequest.setOnFinishListener(new OnFinishListener<List<PlanDataModel>>() {
            @Override
            public void onFinish(List<PlanDataModel> list, boolean fromCache) {

                // An empty list skips the removal pass, and the marking loop below then matches
                // nothing.
                if (list.size() > 0) {

                    // Rimuove prima i piani con versione 0, se ve ne sono
                    boolean isChange = false;
                    for (PlanDataModel plan : list) {
                        // For such a plan, the code unsubscribes its push channel, deletes its
                        // stored data and takes its id off the local list.
                        if (plan.getVersionId() == 0) {
                            OneSignalHelper.unsubscribePlanChannel(plan.getPlanId());
                            ElverexApp.getDownloadManagerInstance(getContext()).removePlan(plan.getPlanId());
                            ElverexApp.removeFromLocalPlanIdList(plan.getPlanId());
                            isChange = true;
                        }
                    }

                    if (isChange && isAdded()) {
                        // Pages are rebuilt only when something was removed and the screen is
                        // still shown. With no plans left, the home screen is shown.
                        setupAdapter();

                        ((MainActivity) getActivity()).populateMenu();

                        if (adapter.getCount() == 0) {
                            ((MainActivity) getActivity()).showHomeFragment(null);
                        }
                    }
                }

                // Successivamente mostro gli aggiornamenti, se ve ne sono
                for (int i = 0; i < adapter.getCount(); i++) {
                    // For each page, the first entry with the same plan id and a nonzero version
                    // flags that page's header, and the break ignores later entries for the same
                    // page. If setupAdapter ran just above, these are the newly built pages.
                    for (PlanDataModel newVersion : list) {
                        if (newVersion.getVersionId() != 0 && newVersion.getPlanId() == ((PlanInfoFragment) adapter.getItem(i)).getPlanId()) {
                            ((PlanInfoFragment) adapter.getItem(i)).setHeaderForUpdate(newVersion.getVersionId());
                            break;
                        }
                    }
                }

            }
        });
        fetchPlansToBeUpdatedRequest.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                // Errors are only logged, and the pages keep their current headers.
                Log.e(TAG, blowFishError);
            }
        });
        Blowfish.start(fetchPlansToBeUpdatedRequest);
    }

    /**
     * Sends all local plan ids joined by commas: plans 12, 40 and 7 give "12,40,7", and an empty
     * list gives an empty string.
     */
    private void getUserPlansInfo() {
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // Kept in a field so that onPause can close it; the callbacks below close their own
        // captured reference.
        progress = dialog;

        List<String> planIdList = new ArrayList<>();
        for (PlanData localPlan : localPlans) {
            planIdList.add(String.valueOf(localPlan.getPlanId()));
            Log.d(TAG, String.valueOf(localPlan.getPlanId()));
        }


        ElverexApp.getDownloadManagerInstance(getActivity()).downloadPlanInfoAndAddAlerts(getActivity(), TextUtils.join(",", planIdList), new DownloadManager.DownloadListener() {
            @Override
            public void downloadStarted() {
                // Do nothing
            }

            @Override
            public void downloadFinished() {

                // Refresh each page now that new info is stored, unless the screen was left.
                if (isAdded()) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ((PlanInfoFragment) adapter.getItem(i)).refreshView();
                    }
                }

                // Finished, stopped and error each close the dialog and then run the version
                // check, so the check follows whichever of these three the load ends with.
                dialog.dismiss();
                getPlanVersionUpdate();

            }

            @Override
            public void downloadStopped() {
                dialog.dismiss();
                getPlanVersionUpdate();
            }

            @Override
            public void downloadError() {
                dialog.dismiss();
                getPlanVersionUpdate();
            }

            @Override
            public void downloadProgress(int percentage) {
                // Do nothing
            }
        });
    }

}
