/*
 * Shows nearby plan snapshots in a horizontal strip on the home screen and reuses the location
 * handling of the parent AroundMeFragment. onCreateView sets the toolbar title and wires the
 * adapter and item clicks. onResume registers a LocationHelper listener that hands each new
 * location to changeLocation. When no location is known and showLocationDialog is set, onResume
 * also shows a loading dialog and schedules a fallback that, after TEN_SEC, closes it and opens
 * the find screen if still no location has arrived. showSnapshotOnHorizontalList overrides a
 * parent hook and rebuilds the strip from the inherited mPlanSnapshotList.
 */
package com.elverex.ui.fragment;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elverex.R;
import com.elverex.dto.PlanSnapshotHorizontalDto;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.MainActivity;

import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.android.ut.helper.LocationHelper;
import it.app3.android.ut.helper.UiThread;

import org.lucasr.twowayview.TwoWayView;

public class AroundMeHomeFragment extends AroundMeFragment {
    protected static final String TAG = AroundMeHomeFragment.class.getSimpleName();
    private TwoWayView horizontalListView;
    private SimpleDtoAdapter<PlanSnapshot, PlanSnapshotHorizontalDto> mAdapter;

    public AroundMeHomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar title is set only when the host is a MainActivity; any other host keeps its
        // own title.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();

            activity.setupToolbar(getString(R.string.connect_your_district));
        }

        View view = inflater.inflate(R.layout.fragment_around_me_home, container, false);
        // showSnapshotOnHorizontalList dereferences mAdapter and horizontalListView, so it relies
        // on onCreateView having run first.
        mAdapter = new SimpleDtoAdapter<>(getActivity());

        horizontalListView = view.findViewById(R.id.horizontal_listview);
        horizontalListView.setAdapter(mAdapter);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because showSnapshotOnHorizontalList adds only
                // PlanSnapshotHorizontalDto items to this adapter.
                PlanSnapshotHorizontalDto planSnapshotDto = (PlanSnapshotHorizontalDto) mAdapter.getItem(position);
                startSnapshotDetail(planSnapshotDto.getItem());
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.view_all_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFindFragment();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog path needs all three: no stored location, the fragment visible to the user,
        // and the one-shot flag still set.
        if (mLastLocation == null && getUserVisibleHint() && showLocationDialog) {
            ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
            // The flag is cleared at once, so a later onResume takes the else branch and does not
            // open a second dialog or timer.
            showLocationDialog = false;
            LocationHelper.get().setListener(new LocationHelper.LocationHelperListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    mLastLocation = location;
                    // Dismissal goes through UiThread.run with the activity instead of being
                    // called directly from the location callback.
                    UiThread.run(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                    // mLastLocation is stored before this call, so the timeout runnable sees a
                    // non-null location and does not open the find screen.
                    changeLocation(location);
                }
            });

            blockLocationRunnable = new Runnable() {
                public void run() {
                    dialog.dismiss();
                    // The dialog is dismissed here even if a location already closed it; only a
                    // still-null location sends the user to the find screen.
                    if (mLastLocation == null) {
                        ((MainActivity) getActivity()).showFindFragment();
                    }
                }
            };
            blockLocationHandler = new Handler();
            // postDelayed takes milliseconds, so the fallback fires TEN_SEC milliseconds after
            // onResume.
            blockLocationHandler.postDelayed(blockLocationRunnable, TEN_SEC);

        } else {
            // With a location already known, or the dialog already used, updates are passed on
            // without any dialog or timeout.
            LocationHelper.get().setListener(new LocationHelper.LocationHelperListener() {
                @Override
                public void onLocationChanged(Location location) {
                    changeLocation(location);
                }
            });
        }

    }

    @Override
    protected void showSnapshotOnHorizontalList() {
        // Clearing first lets repeated calls replace the strip instead of appending duplicates.
        mAdapter.clear();
        for (PlanSnapshot planSnapshot : mPlanSnapshotList) {
            mAdapter.add(new PlanSnapshotHorizontalDto(planSnapshot));
        }
        mAdapter.notifyDataSetChanged();
        // An empty list hides the strip completely: zero snapshots gives GONE, one or more gives
        // VISIBLE.
        horizontalListView.setVisibility((mAdapter.getCount() != 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Left empty, so this screen loads nothing beyond what the parent already fetched.
     */
    @Override
    protected void downloadMoreCentralPoint() {

    }

}
