/*
 * Lists plan snapshots fetched from the server, either near the user's location or filtered by
 * title. Both getSnapshotsWithoutParams and getSnapshotPlanByTitle build a FetchAllPlanRequest and
 * send it through executeRequest. executeRequest checks the network, shows a loading dialog, and
 * on success replaces snapshots and refills the adapter through fillAdapter. Tapping a row calls
 * startSnapshotDetail, which opens a downloaded plan in MainActivity and any other plan in
 * PlanSnapshotDetailActivity.
 */
package com.elverex.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;
import obtalor.com.blowfish.exception.NotFoundError;

import com.elverex.ElverexApp;
import com.elverex.ElverexPreferences;
import com.elverex.R;
import com.elverex.adapter.SimpletDtoAdapter;
import com.elverex.api.FetchAllPlanRequest;
import com.elverex.dto.PlanSnapshotDto;
import com.elverex.helper.NetworkHelper;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PlanSnapshotDetailActivity;

import it.app3.android.ut.helper.DialogHelper;
import it.app3.android.ut.helper.LocationHelper;

import java.util.List;

public class FindListFragment extends Fragment {
    protected static final String TAG = FindListFragment.class.getSimpleName();
    private final int DEFAULT_SEARCH_DISTANCE = 20000;
    private SimpletDtoAdapter<PlanSnapshot, PlanSnapshotDto> adapter;
    private List<PlanSnapshot> snapshots;
    private ElverexPreferences prefs;

    public FindListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = new ElverexPreferences(getActivity());
        adapter = new SimpletDtoAdapter<>(getActivity());
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlanSnapshotDto planSnapshotDto = adapter.getItem(position);
                PlanSnapshot item = planSnapshotDto.getItem();
                // Rows whose DTO holds no snapshot are ignored on tap.
                if (item != null) {
                    startSnapshotDetail(item);
                }
            }
        });

        // The list loads once as soon as the view exists, using whatever location is known at that
        // moment.
        getSnapshotsWithoutParams();

    }

    /**
     * FindFragment calls this once the search box holds three or more characters.
     */
    public void getSnapshotPlanByTitle(String title) {
        FetchAllPlanRequest request = new FetchAllPlanRequest(title);

        executeRequest(request);
    }

    public void getSnapshotsWithoutParams() {
        Location location = null;
        // The live location is preferred, then the last known one; with neither, the request is
        // built with a null location.
        if (LocationHelper.get().getLastLocation() != null) {
            location = LocationHelper.get().getLastLocation();
        } else if (LocationHelper.get().getLastKnownLocation() != null) {
            location = LocationHelper.get().getLastKnownLocation();
        }
        FetchAllPlanRequest request = new FetchAllPlanRequest(location);

        executeRequest(request);
    }

    /**
     * Rebuilds every row from this.snapshots; clearing first avoids duplicates when results arrive
     * more than once.
     */
    private void fillAdapter() {
        adapter.clear();
        for (PlanSnapshot planSnapshot : this.snapshots) {
            adapter.add(new PlanSnapshotDto(planSnapshot, prefs));
        }

        adapter.notifyDataSetChanged();
    }

    private void executeRequest(FetchAllPlanRequest request) {
        // With no network, an error dialog is shown, no request is sent and the current list stays
        // as it is.
        if (NetworkHelper.networkNotConnected(getActivity())) {
            DialogHelper.showDialog(getActivity(), getString(R.string.no_network_error), null);
            return;
        }


        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.loading));
        request.setOnFinishListener(new OnFinishListener<List<PlanSnapshot>>() {
            @Override
            public void onFinish(List<PlanSnapshot> planSnapshots, boolean fromCache) {
                // Both callbacks dismiss the dialog first, so it closes on success and on error
                // alike.
                dialog.dismiss();

                // fromCache is not checked; cached and fresh results replace the list the same
                // way.
                snapshots = planSnapshots;
                fillAdapter();
            }
        });

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                dialog.dismiss();
                // A NotFoundError closes the dialog silently and keeps the previous list; any
                // other error shows the network error dialog.
                if (!(error instanceof NotFoundError)) {
                    DialogHelper.showDialog(getActivity(),getActivity().getString(R.string.network_error), null);
                }
            }
        });
        Blowfish.start(request);
    }

    protected void startSnapshotDetail(PlanSnapshot snapshot) {
        long planId = snapshot.getPacketId();
        Log.d(TAG, "plan: " + planId);
        // A downloaded plan opens in the home screen only when the host is a MainActivity; with
        // any other host the tap does nothing.
        if (ElverexApp.getDownloadManagerInstance(getActivity()).isPlanDownloaded(planId)) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showHomeFragment(planId);
            }
        } else {
            Intent intent = new Intent(getActivity(), PlanSnapshotDetailActivity.class);
            // PlanSnapshotDetailActivity must read the snapshot under this exact key spelling.
            intent.putExtra("PLAN_SHAPSHOT", snapshot);
            // Started from the activity, so the result for request code 297 goes to the activity's
            // onActivityResult, not to this fragment's.
            getActivity().startActivityForResult(intent, 297);
        }
    }
}
