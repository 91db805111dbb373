/*
 * Shows a downloaded plan on a map: its central point, the user's position, and the checked
 * scenarios, resources and other points, next to an optional horizontal list of those items.
 * onCreate reads the intent extras and builds the list, loads the Plan from the download manager
 * by the snapshot's packet id, sets up the map and fills the list; the central and user markers
 * are added once the map reports ready. Marker icons load asynchronously through Picasso Target
 * callbacks, and each loaded icon adds a marker and zooms the camera again. Ticking a list
 * checkbox updates the plan, stores it and redraws the markers. Returning from the filter screen
 * reloads the plan and redraws both the map and the list.
 */
package com.elverex.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.ElverexPreferences;
import com.elverex.R;
import com.elverex.adapter.SimpletDtoAdapter;
import com.elverex.dto.POIHorizontalDto;
import com.elverex.helper.AndroidMap;
import com.elverex.helper.MapHelper;
import com.elverex.helper.ToolBarHelper;
import com.elverex.map.CentralPointMarker;
import com.elverex.map.ElverexPlanDetailMap;
import com.elverex.map.PointMarker;
import com.elverex.map.ScenarioMarker;
import com.elverex.map.UserMarker;
import com.elverex.model.ChildLevel;
import com.elverex.model.POIHorizontal;
import com.elverex.model.POIHorizontalOther;
import com.elverex.model.POIHorizontalResource;
import com.elverex.model.POIHorizontalScenario;
import com.elverex.model.Plan;
import com.elverex.model.PlanSnapshot;
import com.elverex.model.Point;
import com.elverex.model.TopLevel;
import com.elverex.model.TopLevelResource;
import com.elverex.ui.widget.FooterMap;
import com.elverex.ui.widget.ToolBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.app3.android.log.Log;
import it.app3.android.maps.markers.MapMarker;
import it.app3.android.maps.markers.MarkersManager;
import it.app3.android.ut.helper.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

/**
 * Implements the list item listener, so checkbox changes on each POIHorizontalDto row come back to
 * onCheckBox.
 */
public class PlanMapDetailActivity extends ElverexActivity implements POIHorizontalDto.POIHorizontalListener {

    private static final String TAG = "PlanMapDetailActivity";
    /**
     * Key for the PlanSnapshot extra: its packet id selects the Plan, and its title and summary
     * label the central marker. Callers must supply it, because the map-ready callback, the filter
     * button and the list all read plan without a null check.
     */
    public static final String EXTRA_PLAN_SHAPSHOT = "PLAN_SHAPSHOT";
    public static final String EXTRA_HORIZONTAL_LIST_BOOLEAN = "EXTRA_HORIZONTAL_LIST_BOOLEAN";
    public static final String EXTRA_JUST_DOWNLOADED = "EXTRA_JUST_DOWNLOADED";
    public static final String EXTRA_PLAN_ID = "PLAN_ID";

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final int PLAN_DETAIL_REQUEST_CODE = 1009;
    /**
     * Request code for the filter screen; onActivityResult reloads the plan and redraws only for
     * this code when the result is RESULT_OK.
     */
    private static final int SCENARIO_CODE = 1010;
    private static final int ALERT_SUBSCRIPTION_CODE = 1011;
    /**
     * Starts true and can be switched by the intent extra in onCreate or by the filter result in
     * onActivityResult.
     */
    private boolean showHorizontalList = true;

    private PlanSnapshot planSnapshot;

    private ElverexPlanDetailMap map;

    private CentralPointMarker mCentralPointMarker;

    private UserMarker userMarker;

    private Plan plan;

    private TwoWayView horizontalListView;

    private SimpletDtoAdapter<POIHorizontal, POIHorizontalDto> adapter;

    /**
     * Picasso keeps only weak references to Target objects, so each pending icon target is held
     * here until it is cancelled. The list is emptied before each redraw, and every entry is
     * cancelled on destroy.
     */
    private List<Target> targets = new ArrayList<>();
    /**
     * Held apart from targets because showScenariosOnMap cancels and clears only that list, which
     * would otherwise drop a pending central icon load.
     */
    private Target targetCentralMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_map_detail);

        String title = getString(R.string.plan_map_risks);
        // The default title is used when the intent carries no title. The list flag stays true
        // unless the extra is present.
        if (getIntent() != null && getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString(EXTRA_TITLE, title);
            if (getIntent().hasExtra(EXTRA_HORIZONTAL_LIST_BOOLEAN)) {
                showHorizontalList = getIntent().getBooleanExtra(EXTRA_HORIZONTAL_LIST_BOOLEAN, true);
            }
        }

        ToolBar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setPrimaryColorTitle(title);
        ToolBarHelper.setToolBarActivity(this, mToolbar);

        // Must run before showInHorizontalList, which expects the adapter to exist when the list
        // is shown. getIntentData must also set plan before the list is filled.
        setupHorizontalList();

        getIntentData();

        setUpMap();

        showInHorizontalList();

        // The central and user markers wait for the map to be ready; false means the zoom fits all
        // markers instead of using the user-marker variant.
        map.setOnMapReadyListener(new AndroidMap.OnMapReadyListener() {
            @Override public void onMapReady() {
                addCentralAndUserMarker(false);
            }
        });

    }

    /**
     * The adapter is created only when the list is shown; otherwise the view is hidden and the
     * adapter stays null until a filter result shows the list.
     */
    private void setupHorizontalList() {
        horizontalListView = findViewById(R.id.horizontal_listview);

        if (showHorizontalList) {
            adapter = new SimpletDtoAdapter<>(PlanMapDetailActivity.this);
            horizontalListView.setAdapter(adapter);

            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each row wraps a POIHorizontal, and its concrete subclass chooses the detail
                    // screen. Rows whose item is null, or is none of the three subclasses, do
                    // nothing.
                    if (adapter.getItem(position).getItem() != null) {
                        POIHorizontal h = adapter.getItem(position).getItem();
                        if (h instanceof POIHorizontalScenario) {
                            startScenarioDetail(((POIHorizontalScenario) h).getChildLevel().getMainPoint());
                        } else if (h instanceof POIHorizontalOther) {
                            startOtherDetail(((POIHorizontalOther) h).getPoint());
                        } else if (h instanceof POIHorizontalResource) {
                            startResourceDetail(((POIHorizontalResource) h).getPoint());
                        }
                    }
                }
            });
        } else {
            // With the list hidden, adapter stays null; showInHorizontalList calls this method
            // again if a filter result later asks for the list.
            horizontalListView.setVisibility(View.GONE);
        }

    }

    private void getIntentData() {
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey(EXTRA_PLAN_SHAPSHOT)) {
            planSnapshot = (PlanSnapshot) getIntent().getExtras().get(EXTRA_PLAN_SHAPSHOT);
            Log.i(TAG, Long.toString(planSnapshot.getVersionId()));
            // The full Plan is not in the intent; it is looked up in the download manager by the
            // snapshot's packet id.
            plan = ElverexApp.getDownloadManagerInstance(this).getPlan(planSnapshot.getPacketId());
        }
    }

    private void setUpMap() {
        // The map fragment is looked up only when map is still null, so calling this method again
        // keeps the same instance.
        if (map == null) {
            map = (ElverexPlanDetailMap) getSupportFragmentManager()
                    .findFragmentById(R.id.plan_detail_map_fragment);
        }
        findViewById(R.id.map_filter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlanMapDetailActivity.this, FilterScenarioActivity.class);
                // Only the packet id is passed to the filter screen. onActivityResult then reads
                // the plan again from the download manager, not from the result intent.
                intent.putExtra("PLAN", plan.getPacketId());
                startActivityForResult(intent, SCENARIO_CODE);
            }
        });
        FooterMap footerMap = findViewById(R.id.footer);
        footerMap.setup(new FooterMap.OnFooterMapListener() {

            @Override public void onInfoClick() {
                if (map != null) {
                    // Reads the layout preference each time, so a changed preference takes effect
                    // on the next tap.
                    setMapType();
                }
            }

            @Override public void onCompassClick() {
                if (map != null) {
                    map.zoomToAllMarkers();
                }
            }
        });

        // Applies the stored map type as soon as the fragment is found, before any markers exist.
        setMapType();

        map.setOnBalloonClickListener(new AndroidMap.OnBalloonClickListener() {
            @Override public void onBalloonClick(MapMarker balloon) {
                // PointMarker is built for resources, other points and shared points alike, so
                // each of those balloons opens the resource detail screen.
                if (balloon instanceof PointMarker) {
                    Point point = ((PointMarker) balloon).getMarkerPoint();
                    startResourceDetail(point);
                } else if (balloon instanceof ScenarioMarker) {
                    Point point = ((ScenarioMarker) balloon).getChildLevel().getMainPoint();
                    startScenarioDetail(point);
                }
            }
        });
        // getMap() can still be null at this point, in which case the map toolbar setting is not
        // changed.
        if (map != null && map.getMap() != null) {
            UiSettings mapSettings = map.getMap().getUiSettings();
            mapSettings.setMapToolbarEnabled(false);
        }
    }

    /**
     * Prefers getLastLocation and falls back to getLastKnownLocation; if both are null, nothing is
     * added. A single UserMarker is kept and moved, and it is added to the markers manager again
     * on each call, so it comes back after showScenariosOnMap clears the manager.
     */
    private void addUserCurrent() {
        Location location = null;
        if (LocationHelper.get().getLastLocation() != null) {
            location = LocationHelper.get().getLastLocation();
        } else if (LocationHelper.get().getLastKnownLocation() != null) {
            location = LocationHelper.get().getLastKnownLocation();
        }
        if (location != null) {
            if (userMarker != null) {
                userMarker.updatePosition(location);
            } else {
                userMarker = new UserMarker(PlanMapDetailActivity.this, location);
            }
            if (map != null) {
                map.getMarkersManager().addMarker(userMarker);
            }
        }
    }

    /**
     * Loads the central marker icon from the app's URL. Both callbacks build the
     * CentralPointMarker, using the bundled drawable when the download fails, so the central
     * marker appears either way. zoomCurrent picks the zoom variant that uses the user marker.
     */
    private void addCentralAndUserMarker(final boolean zoomCurrent) {
        final LatLng latlng = new LatLng(plan.getCentralPoint().getLatitude(),
                plan.getCentralPoint().getLongitude());
        final String urlMarker = ElverexApp.getCentralMarkerPath();
        Log.d(TAG, "start icon: " + urlMarker);

        targetCentralMarker = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // double the icon size on very dense screens
                if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XHIGH) {
                    // DENSITY_XHIGH is 320 dpi, so at 480 dpi a 40x50 icon becomes 80x100, while
                    // at exactly 320 dpi it stays 40x50. The false flag scales without bilinear
                    // filtering.
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2,
                            bitmap.getHeight() * 2,false);
                }

                mCentralPointMarker = new CentralPointMarker(PlanMapDetailActivity.this, latlng,
                        planSnapshot.getTitle(), planSnapshot.getSummary(), bitmap);
                // The user marker is placed first, so the zoom in addMarkerAndZoomAll already
                // covers it.
                addUserCurrent();
                addMarkerAndZoomAll(mCentralPointMarker, zoomCurrent);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Bitmap bitmap = BitmapFactory.decodeResource(PlanMapDetailActivity.this.getResources(),
                        R.drawable.central_point_marker);
                mCentralPointMarker = new CentralPointMarker(PlanMapDetailActivity.this, latlng,
                        planSnapshot.getTitle(), planSnapshot.getSummary(), bitmap);
                addUserCurrent();
                addMarkerAndZoomAll(mCentralPointMarker, zoomCurrent);
            }

            @Override public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
        // Picasso runs the callbacks on the main thread; the field keeps the target alive until
        // the load ends or onDestroy cancels it.
        Picasso.get().load(urlMarker).into(targetCentralMarker);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCENARIO_CODE && resultCode == RESULT_OK) {
            // The filter screen may have changed the checked and selected flags, so the plan is
            // read again by packet id before the redraw.
            plan = ElverexApp.getDownloadManagerInstance(this)
                    .getPlan(plan.getPacketId());

            // The result can switch the list on or off; without the extra, the current setting
            // stays.
            if (data != null && data.hasExtra(EXTRA_HORIZONTAL_LIST_BOOLEAN)) {
                showHorizontalList = data.getBooleanExtra(EXTRA_HORIZONTAL_LIST_BOOLEAN, true);
            }

            showScenariosOnMap();
            showInHorizontalList();
        }

        if (requestCode == ALERT_SUBSCRIPTION_CODE && resultCode == RESULT_OK) {
            plan = ElverexApp
                    .getDownloadManagerInstance(PlanMapDetailActivity.this)
                    .getPlan(plan.getPacketId());
        }
    }

    /**
     * Maps the stored layout value to a map type: 1 is satellite, 2 hybrid, 3 terrain, and any
     * other value, such as 0 or 5, gives the normal map.
     */
    private void setMapType() {
        ElverexPreferences preferences = new ElverexPreferences(PlanMapDetailActivity.this);
        switch (preferences.getMapLayout()) {
            case 1:
                map.setSatelliteType();
                break;
            case 2:
                map.setHybridType();
                break;
            case 3:
                map.setTerrainType();
                break;
            default:
                map.setNormalType();
                break;
        }
    }

    /**
     * Clears every marker, then restores the central marker, or loads it with zoomCurrent true if
     * it was never built, along with the user marker. It then starts an icon load for each checked
     * child level, resource point and other point. Markers appear one by one as their icons
     * arrive.
     */
    private void showScenariosOnMap() {
        if (map != null && map.getMap() != null) {
            MarkersManager markersManager = map.getMarkersManager();
            markersManager.clear();
            if (mCentralPointMarker != null) {
                markersManager.addMarker(mCentralPointMarker);
                addUserCurrent();
            } else {
                addCentralAndUserMarker(true);
            }
        }
        // cancel the previous targets
        for (Target target : targets) {
            Picasso.get().cancelRequest(target);
        }
        targets.clear();

        Log.d(TAG, plan.toString());
        for (TopLevel topLevel : plan.getTopLevelList()) {
            for (ChildLevel child : topLevel.getChildList()) {
                // Only the child's checked flag is tested here; the top level's selected flag,
                // which the list relies on, is not consulted.
                if (child.isChecked()) {
                    Target targetChild = createScenarioTarget(child, topLevel);
                    addChildLevelToMap(child, targetChild);
                }
            }
        }
        for (TopLevelResource topLevel : plan.getTopLevelResources()) {
            for (Point point : topLevel.getPoints()) {
                if (point.isChecked()) {
                    Target targetPoint = createTargetPoint(point);
                    addPointToMap(point, targetPoint);
                }
            }
        }
        for (TopLevelResource topLevel : plan.getTopLevelOthers()) {
            for (Point point : topLevel.getPoints()) {
                if (point.isChecked()) {
                    Target targetPoint = createTargetPoint(point);
                    addPointToMap(point, targetPoint);
                }
            }
        }
    }

    /**
     * Lists every child or point of a selected top level, checked or not, and the row checkbox
     * shows isChecked. For example, selected top levels with 3 and 0 children and no selected
     * resources give 3 rows, and the list is shown. With zero rows, or with the flag off, the list
     * is hidden.
     */
    private void showInHorizontalList() {
        if (!showHorizontalList) {
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            horizontalListView.setVisibility(View.GONE);
        } else {
            if (adapter == null) {
                // showHorizontalList is true on this branch, so this call creates the adapter and
                // attaches the click listener.
                setupHorizontalList();
            }
            // Clearing first keeps repeated calls, such as after each filter result, from
            // duplicating rows.
            adapter.clear();
            for (TopLevel l : plan.getTopLevelList()) {
                if (l.isSelected()) {
                    for (ChildLevel lc : l.getChildList()) {
                        POIHorizontalScenario h = new POIHorizontalScenario(lc.getId(), lc.getName(),
                                lc.isChecked(), l, lc);
                        adapter.add(new POIHorizontalDto(h, PlanMapDetailActivity.this));
                    }
                }
            }
            for (TopLevelResource l : plan.getTopLevelResources()) {
                if (l.isSelected()) {
                    for (Point p : l.getPoints()) {
                        POIHorizontalResource h = new POIHorizontalResource(p.getPointId(),
                                p.getTitle(),
                                p.isChecked(), l, p);
                        adapter.add(new POIHorizontalDto(h, PlanMapDetailActivity.this));
                    }
                }
            }
            for (TopLevelResource l : plan.getTopLevelOthers()) {
                if (l.isSelected()) {
                    for (Point p : l.getPoints()) {
                        POIHorizontalOther h = new POIHorizontalOther(p.getPointId(),
                                p.getTitle(),
                                p.isChecked(), l, p);
                        adapter.add(new POIHorizontalDto(h, PlanMapDetailActivity.this));
                    }
                }
            }
            adapter.notifyDataSetChanged();

            horizontalListView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void addChildLevelToMap(ChildLevel l, Target target) {
        if (map != null) {
            // shape: lines and polygon
            MapHelper.addPointShapeToMap(l, map);

            // marker poi
            String urlIcon = ElverexApp.getMarkerPath(l.getMainPoint().getIconMarker());
            // The caller's scenario target holds the ChildLevel and TopLevel that the
            // ScenarioMarker needs once the icon loads.
            Picasso.get().load(urlIcon).into(target);

            // shared marker
            for (Point p : l.getSharedPoint()) {
                // Shared points are drawn as plain PointMarkers whenever their child is checked;
                // their own checked flag is not tested.
                Target targetPoint = createTargetPoint(p);
                addPointToMap(p, targetPoint);
            }

        }
    }

    private void addPointToMap(Point point, Target target) {
        // There is no map check here; the target's callback reaches addMarkerAndZoomAll, which
        // returns early when map is null.
        String urlIcon = ElverexApp.getMarkerPath(point.getIconMarker());
        Picasso.get().load(urlIcon).into(target);
    }

    /**
     * Called once per loaded icon, so the camera zooms again for each marker and settles on the
     * last one. When zoomCurrent is true and a user marker exists, the overload that takes the
     * user marker is used.
     */
    private void addMarkerAndZoomAll(MapMarker mapPoint, boolean zoomCurrent) {
        if (map == null) {
            return;
        }

        MarkersManager markersManager =  map.getMarkersManager();
        markersManager.addMarker(mapPoint);
        if (zoomCurrent && userMarker != null) {
            map.zoomToAllMarkers(userMarker);
        } else {
            map.zoomToAllMarkers();
        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling keeps late icon callbacks from building markers for an activity that has been
        // destroyed.
        if (targetCentralMarker != null) {
            Picasso.get().cancelRequest(targetCentralMarker);
        }
        for (Target target : targets) {
            Picasso.get().cancelRequest(target);
        }
        super.onDestroy();
    }

    @Override
    public void onCheckBox(boolean isChecked, POIHorizontal item) {

        if (item instanceof POIHorizontalScenario) {
            for (TopLevel topLevel : plan.getTopLevelList()) {
                if (topLevel.getId() == ((POIHorizontalScenario)item).getTopLevel().getId()) {
                    for (ChildLevel child : topLevel.getChildList()) {
                        if (child.getId() == ((POIHorizontalScenario)item).getChildLevel().getId()) {
                            child.setChecked(isChecked);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        if (item instanceof POIHorizontalOther) {
            for (TopLevelResource topLevel : plan.getTopLevelOthers()) {
                if (topLevel.getResourceType() == ((POIHorizontalOther)item).getTopLevelResource().getResourceType()) {
                    for (Point point : topLevel.getPoints()) {
                        if (point.getPointId() == ((POIHorizontalOther)item).getPoint().getPointId()) {
                            point.setChecked(isChecked);
                            break;
                        }
                    }
                    break;
                }
            }

        }
        if (item instanceof POIHorizontalResource) {
            for (TopLevelResource topLevel : plan.getTopLevelResources()) {
                if (topLevel.getResourceType() == ((POIHorizontalResource)item).getTopLevelResource().getResourceType()) {
                    for (Point point : topLevel.getPoints()) {
                        if (point.getPointId() == ((POIHorizontalResource)item).getPoint().getPointId()) {
                            point.setChecked(isChecked);
                            break;
                        }
                    }
                    break;
                }
            }
        }

        // Storing the plan keeps the new checked state when the plan is read again, for example
        // after returning from the filter screen.
        ElverexApp.getDownloadManagerInstance(PlanMapDetailActivity.this).storePlan(plan);

        showScenariosOnMap();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button closes the screen; the event is still passed on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void startScenarioDetail(Point point) {
        Intent intent = new Intent(this, ScenarioDetailActivity.class);
        startPOIDetail(intent, point);
    }

    private void startResourceDetail(Point point) {
        Intent intent = new Intent(this, ResourceDetailActivity.class);
        startPOIDetail(intent, point);
    }

    private void startOtherDetail(Point point) {
        Intent intent = new Intent(this, OtherDetailActivity.class);
        startPOIDetail(intent, point);
    }

    /**
     * All three detail screens receive the packet id under "PLAN" and the point under "POINT".
     */
    private void startPOIDetail(Intent intent, Point point) {
        intent.putExtra("PLAN", plan.getPacketId());
        intent.putExtra("POINT", point);
        startActivity(intent);
    }

    /**
     * Reads position, title, snippet and icon path from the child's main point before the load
     * starts. When the icon arrives, it adds a ScenarioMarker and zooms including the user marker;
     * on failure, it shows the icon path in a toast on the UI thread. The target is registered in
     * targets so that it stays alive and can be cancelled.
     */
    private Target createScenarioTarget(final ChildLevel childLevel, final TopLevel topLevel) {
        final LatLng position = new LatLng(childLevel.getMainPoint().getLatitude(), childLevel.getMainPoint().getLongitude());
        final String title = childLevel.getMainPoint().getTitle();
        final String snippet = childLevel.getMainPoint().getSummary();
        final String iconPath = ElverexApp.getMarkerPath(childLevel.getMainPoint().getIconMarker());
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ScenarioMarker scenarioMarker = new ScenarioMarker(PlanMapDetailActivity.this, childLevel, topLevel,
                        position, title, snippet, bitmap);
                addMarkerAndZoomAll(scenarioMarker, true);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                PlanMapDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlanMapDetailActivity.this,
                                "failed to load icon: " + iconPath, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        targets.add(target);
        return target;
    }

    /**
     * Works like createScenarioTarget but builds a PointMarker for a single point, and also logs
     * the failed icon path before showing the toast.
     */
    private Target createTargetPoint(final Point point) {
        final LatLng position = new LatLng(point.getLatitude(), point.getLongitude());
        final String title = point.getTitle();
        final String snippet = point.getSummary();
        final String iconPath = ElverexApp.getMarkerPath(point.getIconMarker());
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                PointMarker pointMarker = new PointMarker(PlanMapDetailActivity.this, point,
                        position, title, snippet, bitmap);
                addMarkerAndZoomAll(pointMarker, true);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.d(TAG, "failed to load icon: " + iconPath);
                PlanMapDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlanMapDetailActivity.this,
                                "failed to load icon: " + iconPath, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        targets.add(target);
        return target;
    }
}
