/*
 * Shows the AndroidMap fragment in a Robolectric activity, places markers through its markers
 * manager and sends synthetic taps to check which listener fires for a marker, its balloon or the
 * empty map. A ClusterManager tied to the zoom listener then merges nearby markers at low zoom and
 * splits them once the zoom reaches the cluster's explode level. The second test ties the
 * horizontal and vertical span to the zoom through the Web Mercator scale and checks the visible
 * markers before and after zoomToAllMarkers. icon and clusterIcon are public and static so
 * ClusterManagerTest can reuse them.
 */
package it.app3.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import it.app3.android.maps.cluster.ClusterManager;
import it.app3.android.maps.cluster.ClusterMarker;
import it.app3.android.maps.markers.MapMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidMapTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own fully set-up
     * activity whose content view can host fragments.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** Shows the map fragment, lets it lay out and waits for its ready signal. */
    private AndroidMap show(AndroidMap map) {
        // commitNow attaches the fragment synchronously, and the 500 ms of main-looper time that
        // follows covers layout and the ready callback that callers assert right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return map;
    }

    /**
     * A blank square bitmap used as a marker icon; only its size matters here.
     */
    public static Bitmap icon(int size) {
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    }

    /**
     * Gives the cluster icon a fixed 48 by 48 intrinsic size, so the clustering works with a known
     * icon size.
     */
    public static ShapeDrawable clusterIcon() {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(48);
        drawable.setIntrinsicHeight(48);
        return drawable;
    }

    /**
     * The down and up events share one time and one spot, so the view sees a tap with no movement.
     */
    private static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void markersOpenBalloonsAndClustersSplitAsTheZoomGrows() {
        // The camera starts on the balloon marker's position at zoom 12.
        final AndroidMap map = show(AndroidMap.newInstance(new LatLng(45.1, 9.1), 12));
        assertTrue(map.isMapReady());

        final TextView balloon = new TextView(activity);
        balloon.setText("Plan");
        MapMarker withBalloon = new MapMarker(1, new LatLng(45.1, 9.1), "Plan", "District", icon(20)) {
            @Override
            public boolean showBalloon() {
                return true;
            }

            @Override
            public View createBalloonView(LayoutInflater inflater, Marker marker) {
                return balloon;
            }
        };
        MapMarker plain = new MapMarker(2, new LatLng(45.1, 9.13), "Other", null, icon(20));
        map.getMarkersManager().addMarker(withBalloon);
        map.getMarkersManager().addMarker(plain);
        final List<Object> events = new ArrayList<Object>();
        map.setOnMarkerClickListener(marker -> events.add("marker " + marker.getId()));
        map.setOnBalloonClickListener(marker -> events.add("balloon " + marker.getId()));
        map.setOnMapClickListener(position -> events.add("map"));

        // a tap on the icon opens the balloon, a tap on the balloon reports its marker
        Point at = map.getMap().getProjection().toScreenLocation(withBalloon.getPoint());
        // The icon is drawn above its anchor point, so a tap 10 px up hits the icon; it should
        // report marker 1 and open its balloon.
        tap(map.getView(), at.x, at.y - 10);
        // This tap aims half the balloon's height above a point 20 px over the anchor, inside the
        // balloon opened by the previous tap, so only the balloon listener fires.
        tap(map.getView(), at.x, at.y - 20 - balloon.getHeight() / 2);
        // a marker without balloon opens none: above it is the map
        at = map.getMap().getProjection().toScreenLocation(plain.getPoint());
        // plain does not override showBalloon, so this tap reports marker 2 and opens nothing.
        tap(map.getView(), at.x, at.y - 10);
        // With no balloon open, 30 px above the anchor is empty map, which reports "map".
        tap(map.getView(), at.x, at.y - 30);
        // The exact list shows that each of the four taps fired exactly one listener, in tap
        // order.
        assertEquals(Arrays.asList("marker 1", "balloon 1", "marker 2", "map"), events);

        // 1.2 km apart: one cluster at zoom 12, apart from zoom 13 on
        map.getMarkersManager().clear();
        MapMarker near1 = new MapMarker(3, new LatLng(45.0, 9.0), "a", null, icon(20));
        // 0.0108 degrees of latitude at about 111 km per degree is the 1.2 km gap the comment
        // above gives.
        MapMarker near2 = new MapMarker(4, new LatLng(45.0108, 9.0), "b", null, icon(20));
        MapMarker far = new MapMarker(5, new LatLng(45.3, 9.3), "c", null, icon(20));
        // The weight bitmap is fixed at 30 px so the cluster markers do not depend on how the
        // weight is drawn.
        final ClusterManager clusters = new ClusterManager(map.getMap(), clusterIcon()) {
            @Override
            protected Bitmap getMarkerBitmapFromWeight(android.content.Context context, int weight) {
                return icon(30);
            }
        };
        for (MapMarker marker : Arrays.asList(near1, near2, far)) {
            clusters.addItem(marker);
        }
        // init runs after every addItem call; ClusterManagerTest shows that items added later need
        // another init.
        clusters.init(activity);
        // Every zoom change reclusters into the map's markers manager, so each zoom call below
        // changes what getMapMarkers holds.
        map.setOnZoomListener(zoom -> clusters.clusterize(activity, map.getMarkersManager()));

        map.zoomToLatLng(new LatLng(45.0, 9.0), 12);
        // shown is not fetched again after the second zoom, so the manager must update this same
        // list in place.
        List<MapMarker> shown = map.getMarkersManager().getMapMarkers();
        assertEquals(2, shown.size());
        ClusterMarker cluster = (ClusterMarker) shown.get(0);
        assertEquals(2, cluster.getSize());
        assertEquals(far, shown.get(1));
        assertEquals(13, cluster.getMinimumZoomToExplode());

        // Zooming to the explode level fires the zoom listener, which splits the cluster; the sets
        // ignore order because no order is asserted.
        map.zoomToMarker(cluster.getMarker(), cluster.getMinimumZoomToExplode());
        assertEquals(new HashSet<MapMarker>(Arrays.asList(near1, near2, far)), new HashSet<MapMarker>(shown));
    }

    @Test
    public void spanAndVisibleMarkersFollowTheCamera() {
        AndroidMap map = show(AndroidMap.newInstance(new LatLng(45, 9), 10));
        MapMarker here = new MapMarker(1, new LatLng(45, 9), "here", null, icon(20));
        // This marker is built without a bitmap and gets the default icon.
        MapMarker away = new MapMarker(2, new LatLng(45, 10), "away", null); // no icon: the default
        map.getMarkersManager().addMarker(here);
        map.getMarkersManager().addMarker(away);
        // At zoom 10 one degree of longitude at 45° (about 79 km) lies beyond the view's edge, so
        // only the marker at the center is visible.
        assertEquals(Arrays.asList(here), map.getVisibleMarkers());

        // Web Mercator: one px spans 156543 m x cos(latitude) / 2^zoom (at density 1)
        float span = map.getHorizontalSpan();
        double latitude = map.getSpan().northeast.latitude;
        // At zoom 0 one pixel spans 156543.03 m at the equator; dividing by 2^10 = 1024 gives zoom
        // 10, and cos 45° ≈ 0.707 makes about 108 m per pixel, times the view width, within 1%.
        assertEquals(map.getView().getWidth() * 156543.03 * Math.cos(Math.toRadians(latitude)) / 1024, span, span * 0.01);
        map.zoomToLatLng(new LatLng(45, 9), 11);
        // Each zoom step halves the meters per pixel, so going from zoom 10 to 11 halves the span.
        assertEquals(span / 2, map.getHorizontalSpan(), span * 0.01);
        // Both spans use the same meters per pixel, so the vertical span scaled by width over
        // height must equal the horizontal span.
        assertEquals(map.getVerticalSpan() * map.getView().getWidth() / map.getView().getHeight(), map.getHorizontalSpan(), span * 0.01);

        // Fitting both markers must bring the far one into view while keeping the zoom above 7.
        map.zoomToAllMarkers();
        assertEquals(Arrays.asList(here, away), map.getVisibleMarkers());
        assertTrue(map.getZoom() > 7);
    }
}
