/*
 * Shows plan snapshots on a map around the user's position, with a marker for the user. The first
 * location received triggers a search around that point at the default distance. After each touch
 * on the map, another search runs if the camera centre has moved more than 30 km from the last
 * search point. That search uses a radius of half the visible diagonal. Each result replaces
 * mPlanSnapshotList and redraws every marker, and plans already stored locally get a different
 * marker icon. Tapping a balloon opens a downloaded plan on the home screen, or otherwise opens a
 * detail activity.
 */
package com.elverex.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;
import obtalor.com.blowfish.exception.NotFoundError;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.elverex.ElverexApp;
import com.elverex.ElverexPreferences;
import com.elverex.R;
import com.elverex.api.FetchAllPlanRequest;
import com.elverex.download.PlanData;
import com.elverex.helper.AndroidMap;
import com.elverex.helper.NetworkHelper;
import com.elverex.map.ElverexAroundMeMap;
import com.elverex.map.MapRelativeLayout;
import com.elverex.map.PlanSnapshotMarker;
import com.elverex.map.UserMarker;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PlanSnapshotDetailActivity;
import com.elverex.ui.widget.FooterMap;

import it.app3.android.maps.markers.MapMarker;
import it.app3.android.maps.markers.MarkersManager;
import it.app3.android.ut.helper.DialogHelper;
import it.app3.android.ut.helper.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class AroundMeFragment extends Fragment {

    protected static final int TEN_SEC = 10 * 1000;
    protected static final String TAG = AroundMeFragment.class.getSimpleName();

    /**
     * Compared in metres with the output of Location.distanceBetween in downloadMoreCentralPoint.
     */
    private static final int MIN_DISTANCE_FOR_SEARCH = 30 * 1000;
    /**
     * Area passed to the first search only; later searches derive their radius from the visible
     * map.
     */
    private final int DEFAULT_SEARCH_DISTANCE = 20 * 1000;
    private MainActivity mActivity;
    /**
     * Replaced wholesale by each successful search, and redrawn by showSnapshotOnMap.
     */
    protected List<PlanSnapshot> mPlanSnapshotList = new ArrayList<>();
    protected Location mLastLocation;
    private List<PlanSnapshotMarker> mSnapshotMarkersList;
    private UserMarker mUserMarker;

    private ElverexAroundMeMap mMap;

    /**
     * Cleared by the first changeLocation, so only that call searches at the default distance.
     */
    private boolean isFirstTime = true;

    /**
     * Centre of the latest search, used to measure how far the camera has moved since then.
     */
    private LatLng mLastSearchLocation;

    protected boolean showLocationDialog = true;
    private int mMapTypeCounter;
    protected Handler blockLocationHandler;
    protected Runnable blockLocationRunnable;
    private boolean hidden = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity stays null for any other host, and setUpMapIfNeeded then does nothing.
        if (context != null && context instanceof MainActivity) {
            mActivity = (MainActivity) getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_around_me, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mSnapshotMarkersList = new ArrayList<>();

        MapRelativeLayout root = view.findViewById(R.id.map_root_layout);
        root.setInterceptListener(new MapRelativeLayout.InterceptTouchEventListener() {
            @Override
            public void onActionDownEvent(MotionEvent ev) {
            }

            @Override
            public void onActionUpEvent(MotionEvent ev) {
                // Each time a finger lifts from the map, the code checks whether the view has
                // moved far enough to search again.
                downloadMoreCentralPoint();
            }
        });

        FooterMap footer = view.findViewById(R.id.footer);
        footer.setup(new FooterMap.OnFooterMapListener() {

            @Override
            public void onInfoClick() {
                if (mMap != null) {
                    changeMapType();
                }
            }

            @Override
            public void onCompassClick() {
                // Zoom level 10 is used here, as in performLocationChanged.
                if (mLastLocation != null && mMap != null) {
                    mMap.zoomToLocation(mLastLocation, 10);
                } else {
                    // With no stored location, the helper is asked again before the user is told
                    // that no position is available.
                    mLastLocation = LocationHelper.get().getLastLocation();
                    if (mLastLocation != null) {
                        mMap.zoomToLocation(mLastLocation, 10);
                    } else {
                        DialogHelper.showDialog(mActivity, getString(R.string.around_me_no_location), null);
                    }
                }
            }
        });

        setUpMapIfNeeded(false);
        // The current fix is preferred over the last known one. When neither exists, nothing is
        // searched until changeLocation is called.
        if (LocationHelper.get().getLastLocation() != null) {
            mLastLocation = LocationHelper.get().getLastLocation();
            changeLocation(LocationHelper.get().getLastLocation());
        } else if (LocationHelper.get().getLastKnownLocation() != null) {
            mLastLocation = LocationHelper.get().getLastKnownLocation();
            changeLocation(LocationHelper.get().getLastKnownLocation());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates start on every resume and are stopped in onStop.
        LocationHelper.get().start(mActivity);
        // Besides finding the map, this reapplies the saved map type on each resume.
        setUpMapIfNeeded(false);
        Log.d(TAG, "VISIBLE: " + getUserVisibleHint());
    }

    /**
     * Each call stores the location and redraws the map around it. Only the first call also starts
     * a search there.
     */
    public void changeLocation(Location location) {
        mLastLocation = location;

        if (isFirstTime) {
            mLastSearchLocation = new LatLng(location.getLatitude(), location.getLongitude());
            getAvailableSnapshotPlan(mLastSearchLocation, DEFAULT_SEARCH_DISTANCE);
            isFirstTime = false;
        }
        performLocationChanged(location);
    }

    @Override
    public void onStop() {
        LocationHelper.get().stop();
        // The home page's wait for a first fix ends when the page is left.
        if (blockLocationHandler != null) {
            blockLocationHandler.removeCallbacks(blockLocationRunnable);
        }
        super.onStop();
    }

    public void updateUserMarker(Location location) {
        if (mMap != null && mMap.getMap() != null) {
            // A new marker is created only after the reference has been reset. Otherwise the
            // existing marker is moved.
            if (mUserMarker == null) {
                mUserMarker = new UserMarker(mActivity, location);
                mMap.getMarkersManager().addMarker(mUserMarker);
            } else {
                mUserMarker.updatePosition(location);
            }
        }
    }

    /**
     * Returns without redrawing while the fragment is hidden. onHiddenChanged redraws once it is
     * shown again.
     */
    private void performLocationChanged(Location location) {
        Log.d("POINT", "perform");
        if (isHidden()) {
            Log.d("POINT", "isHidden");
            return;
        }
        if (mMap != null && mMap.getMap() != null) {
            // clear() removes every marker from the map, including the user's.
            mMap.getMap().clear();
            showSnapshotOnMap();
            // The old user marker was just cleared from the map, so the reference is dropped to
            // force a fresh one.
            mUserMarker = null;
            updateUserMarker(location);
            mMap.zoomToLocation(location, 10);
        }
    }

    protected void setUpMapIfNeeded(boolean force) {
        if (mActivity == null) {
            return;
        }
        if (mMap == null || force) {
            // The map fragment is looked up first in the activity's manager and then in this
            // fragment's child manager.
            mMap = (ElverexAroundMeMap) mActivity.getSupportFragmentManager().findFragmentById(R.id.aroundme_map_fragment);
            if (mMap == null)
                mMap = (ElverexAroundMeMap) getChildFragmentManager().findFragmentById(R.id.aroundme_map_fragment);
            // Bottom padding of 22 keeps map controls clear of the footer.
            mMap.setPadding(0, 0, 0, 22);
            mMap.setOnBalloonClickListener(new AndroidMap.OnBalloonClickListener() {

                @Override
                public void onBalloonClick(MapMarker marker) {
                    if (marker instanceof PlanSnapshotMarker) {
                        PlanSnapshot snapshot = ((PlanSnapshotMarker) marker).getPlanSnapshot();
                        startSnapshotDetail(snapshot);
                    }
                }

            });
        }
        changeMapType();
    }

    /**
     * A plan stored on the device opens directly on the home screen. Any other plan opens its
     * detail activity, with the snapshot passed under "PLAN_SHAPSHOT".
     */
    protected void startSnapshotDetail(PlanSnapshot snapshot) {
        long planId = snapshot.getPacketId();
        Log.d(TAG, "plan: " + planId);
        final boolean isDownloaded = ElverexApp.getDownloadManagerInstance(mActivity).isPlanDownloaded(planId);

        if (isDownloaded) {
            if(getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showHomeFragment(planId);
            }
        } else {
            Intent intent = new Intent(mActivity, PlanSnapshotDetailActivity.class);
            intent.putExtra("PLAN_SHAPSHOT", snapshot);
            // Started from the activity, so the result for request code 297 is delivered to the
            // activity rather than to this fragment.
            mActivity.startActivityForResult(intent, 297);
        }
    }

    private void getAvailableSnapshotPlan(LatLng location, int area) {
        // Without a network connection only a dialog is shown, and the previous snapshots stay on
        // the map.
        if (NetworkHelper.networkNotConnected(mActivity)) {
            DialogHelper.showDialog(mActivity, getString(R.string.no_network_error), null);
            return;
        }
        FetchAllPlanRequest request = new FetchAllPlanRequest(location, area);
        @SuppressWarnings("all") final ProgressDialog dialog = ProgressDialog.show(mActivity, "", getString(R.string.loading));

        request.setOnFinishListener(new OnFinishListener<List<PlanSnapshot>>() {
            @Override
            public void onFinish(List<PlanSnapshot> planSnapshots, boolean fromCache) {
                dialog.dismiss();
                // The whole list is replaced, so snapshots from an earlier search disappear from
                // the map.
                mPlanSnapshotList = planSnapshots;
                showSnapshotOnMap();
            }
        });
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                dialog.dismiss();
                // A NotFoundError is passed over without any dialog; every other error shows the
                // network message.
                if (!(error instanceof NotFoundError)) {
                    DialogHelper.showDialog(mActivity, getString(R.string.network_error), null);
                }
            }
        });
        Blowfish.start(request);
    }

    private void showSnapshotOnMap() {
        // The tracked markers and the manager's markers are both emptied before every redraw.
        mSnapshotMarkersList.clear();

        MarkersManager manager = mMap.getMarkersManager();
        if (manager != null)
            manager.clear();

        for (PlanSnapshot snapshot : mPlanSnapshotList) {
            LatLng latlon = new LatLng(snapshot.getLatitude(), snapshot.getLongitude());
            PlanSnapshotMarker marker = new PlanSnapshotMarker(mActivity, latlon, snapshot, getResIdMarker(snapshot.getPacketId()));
            mSnapshotMarkersList.add(marker);
            if (mMap != null && manager != null) {
                manager.addMarker(marker);

            }
        }
        showSnapshotOnHorizontalList();
    }

    /**
     * Linear scan of the local plan list: a matching id gets the downloaded icon, and every other
     * id gets the default one.
     */
    private int getResIdMarker(long planId) {
        List<PlanData> planDatas = ElverexApp.getLocalPlanIdList();
        for (PlanData data : planDatas) {
            if (data.getPlanId() == planId) {
                return R.drawable.central_point_marker_download;
            }
        }
        return R.drawable.central_point_marker;
    }

    /**
     * Called after every marker redraw; it has no body in this class.
     */
    protected void showSnapshotOnHorizontalList() {
    }

    protected void downloadMoreCentralPoint() {
        if (mMap == null || mMap.getMap() == null) {
            return;
        }
        LatLng current = mMap.getMap().getCameraPosition().target;
        // Gives 0 when no search has happened yet, so the check below then never searches.
        float dist = calculateDistance(current);

        // For example, moving the centre 40,000 m from the last search passes the check, while
        // 25,000 m does not.
        if (dist > MIN_DISTANCE_FOR_SEARCH) {
            mLastSearchLocation = current;

            LatLngBounds span = mMap.getSpan(mMap.getMap());
            Location northEast = new Location("");
            northEast.setLatitude(span.northeast.latitude);
            northEast.setLongitude(span.northeast.longitude);

            Location southWest = new Location("");
            southWest.setLatitude(span.southwest.latitude);
            southWest.setLongitude(span.southwest.longitude);
            // Half the distance between opposite corners of the visible map; an 80 km diagonal
            // gives a radius of 40,000 m.
            float radius = northEast.distanceTo(southWest) / 2;

            getAvailableSnapshotPlan(current, (int) (radius));
        }
    }

    private float calculateDistance(LatLng current) {
        float[] result = new float[1];
        try {
            if (mLastSearchLocation != null && current != null) {
                Location.distanceBetween(mLastSearchLocation.latitude, mLastSearchLocation.longitude, current.latitude, current.longitude, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // result stays 0 when either point is null or the calculation throws.
        return result[0];
    }

    private void changeMapType() {
        ElverexPreferences preferences = new ElverexPreferences(mActivity);
        // Each stored layout maps to a displayed type. NORMAL shows satellite, SATELLITE shows
        // hybrid, TERRAIN shows terrain, and any other value shows normal. The preference itself
        // is not changed here.
        switch (preferences.getMapLayout()) {
            case GoogleMap.MAP_TYPE_NORMAL:
                mMap.setSatelliteType();
                mMapTypeCounter = preferences.getMapLayout() + 1;
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                mMap.setHybridType();
                mMapTypeCounter = 0;
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                mMap.setTerrainType();
                mMapTypeCounter = 0;
                break;
            default:
                mMap.setNormalType();
                mMapTypeCounter = preferences.getMapLayout() + 1;
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the map is found if needed, and all snapshot markers are cleared and
        // redrawn. The user marker is then recreated at the last known location.
        if (!hidden) {
            if (mMap != null) {
                setUpMapIfNeeded(false);
                mMap.getMarkersManager().clear();
                showSnapshotOnMap();
                if (mLastLocation != null) {
                    mUserMarker = null;
                    updateUserMarker(mLastLocation);
                }
            }
        }
    }
}
