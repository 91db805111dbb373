/*
 * Exercises ClusterManager on its own over a bare SupportMapFragment: init computes the clustering
 * for every zoom level, and getMarkers(zoom) returns the markers and clusters for one level. One
 * test checks that markers on the same spot are spread apart at the top zoom and that clusters
 * merge step by step as the zoom falls. The other checks that markers marked not clusterizable
 * never join a cluster, and that an item added after init appears only once init runs again.
 */
package it.app3.android.maps.cluster;

import static it.app3.android.maps.AndroidMapTest.clusterIcon;
import static it.app3.android.maps.AndroidMapTest.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import it.app3.android.maps.markers.MapMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClusterManagerTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** Clusters the markers at every zoom level, with a 48 px cluster icon. */
    private ClusterManager clusterize(MapMarker... markers) {
        SupportMapFragment fragment = new SupportMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The weight bitmap is fixed at 30 px, as in AndroidMapTest, so cluster icons do not
        // depend on how the weight is drawn.
        ClusterManager clusters = new ClusterManager(fragment.getMap(), clusterIcon()) {
            @Override
            protected Bitmap getMarkerBitmapFromWeight(Context context, int weight) {
                return icon(30);
            }
        };
        for (MapMarker marker : markers) {
            clusters.addItem(marker);
        }
        // init must run after all addItem calls, since it builds the per-level results that
        // getMarkers reads.
        clusters.init(activity);
        return clusters;
    }

    private static MapMarker marker(int id, double latitude, double longitude) {
        return new MapMarker(id, new LatLng(latitude, longitude), "m" + id, null, icon(20));
    }

    @Test
    public void markersInOnePlaceAreSpreadAtTheTopZoomAndCountedInTheirCluster() {
        // a and b share one position, and c lies 0.0108° (about 1.2 km) north of them.
        MapMarker a = marker(1, 45, 9), b = marker(2, 45, 9), c = marker(3, 45.0108, 9);
        ClusterManager clusters = clusterize(a, b, c);

        List<MapMarker> top = clusters.getMarkers(21);
        assertEquals(3, top.size());
        assertTrue(top.containsAll(Arrays.asList(a, b, c)));
        // a and b started with equal longitudes, so a gap above 1e-6 shows that init moved at
        // least one of them, and getPoint returns the moved position.
        assertNotEquals(a.getPoint().longitude, b.getPoint().longitude, 1e-6);

        // a and b merge first (size 2), then that cluster takes c in: 2 + 1
        assertEquals(2, clusters.getMarkers(13).size());
        // mMap is read directly from the same package; at camera zoom 13, getItems must return
        // exactly the entries for level 13.
        clusters.mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(a.getPoint()).zoom(13).build()));
        assertEquals(clusters.getMarkers(13), clusters.getItems());
        // At zoom 12 the a+b cluster takes c in, so one cluster holds 2 + 1 = 3 markers.
        List<MapMarker> low = clusters.getMarkers(12);
        assertEquals(1, low.size());
        assertEquals(3, ((ClusterMarker) low.get(0)).getSize());
    }

    @Test
    public void markersNotClusterizableStayOnTheirOwn() {
        // Points 0.001° (about 111 m) apart would all merge at zoom 5 if each could be clustered.
        MapMarker a = marker(1, 45, 9), b = marker(2, 45.001, 9), alone = marker(3, 45.002, 9);
        alone.setClusterizable(false);
        ClusterManager clusters = clusterize(a, b, alone);
        List<MapMarker> low = clusters.getMarkers(5);

        assertEquals(2, low.size());
        // The cluster of a and b comes first in the list, and the marker that cannot be clustered
        // follows as itself.
        assertEquals(2, ((ClusterMarker) low.get(0)).getSize());
        assertSame(alone, low.get(1));

        // a marker added later shows once init runs again
        MapMarker later = marker(4, -30, 100);
        // This marker sits far from the others, so once init runs again it forms its own entry
        // even at zoom 5.
        clusters.addItem(later);
        clusters.init(activity);
        // Three entries at zoom 5: the cluster, the lone marker and the one added later.
        assertEquals(3, clusters.getMarkers(5).size());
        assertTrue(clusters.getMarkers(21).contains(later));
    }
}
