/*
 * Tests the augmented-reality sight: EagleEyeSight keeps the points inside the horizontal viewing
 * angle, within the 5000 m depth and each point's own limit, up to maxPoints and nearest first.
 * The first test opens the camera through CameraManager and CameraPreview to get the viewing
 * angles, then checks that EagleEyeView draws a point ahead at its centre and resolves taps to it,
 * and that RadarView draws every point. sightAt sets the eye's location, azimuth and roll and adds
 * the points before it calls calculateVisiblePoints, which reads that state, so that call comes
 * last.
 */
package it.app3.android.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import it.app3.android.ar.camera.CameraManager;
import it.app3.android.ar.camera.CameraPreview;
import it.app3.android.ar.ui.widgets.EagleEyeView;
import it.app3.android.ar.ui.widgets.EagleEyeViewPointDrawer;
import it.app3.android.ar.ui.widgets.RadarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EagleEyeSightTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** An eye at (45, 9) looking along azimuth, 5 km deep, with the given points. */
    private static EagleEyeSight sight(double azimuth, double angleH, double angleV, EagleEyePoint... points) {
        return sightAt(45, 9, azimuth, angleH, angleV, points);
    }

    /**
     * The eye and both angles are given in degrees and radians respectively, and 5000 is the depth
     * in metres.
     */
    private static EagleEyeSight sightAt(double latitude, double longitude, double azimuth, double angleH, double angleV, EagleEyePoint... points) {
        EagleEyeSight sight = new EagleEyeSight(new EagleEyePoint(latitude, longitude, 0), angleH, angleV, 5000);
        Location here = new Location("gps");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        sight.setLastKnownUserLocation(here);
        sight.setAzimuthAngle(azimuth);
        sight.setRollAngle(Math.PI / 2); // upright in portrait
        for (EagleEyePoint point : points) {
            sight.addPoint(point);
        }
        sight.calculateVisiblePoints();
        return sight;
    }

    /**
     * Altitude 0, name "P" plus id; red so the radar's dots can tell a visible point from a grey
     * one. The tests pass 0 as limit for points bound only by the sight's depth.
     */
    private static EagleEyePoint point(int id, double latitude, double longitude, double maxDistanceMt) {
        EagleEyePoint point = new EagleEyePoint(latitude, longitude, 0, "P" + id, id, maxDistanceMt);
        point.setColor(Color.RED);
        return point;
    }

    /**
     * Exact specs give the view its full size before drawing and touches.
     */
    private static <V extends View> V layout(V view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void pointAheadShowsOnScreenAndRadarWhilePointBehindShowsOnRadarOnly() throws Exception {
        // the camera preview opens on the device camera, which gives the viewing angles
        CameraPreview preview = new CameraPreview(context);
        List<String> previewSizes = new ArrayList<String>();
        preview.setOnSizeChangeListener((width, height) -> previewSizes.add(width + "x" + height));
        // The driver opens before the surface exists; the surface size then sets the preview size.
        CameraManager.get().openDriver(preview);
        SurfaceHolder holder = ((SurfaceView) preview.getChildAt(0)).getHolder();
        preview.surfaceCreated(holder);
        layout(preview, 400, 300);
        preview.surfaceChanged(holder, 0, 400, 300);
        // The camera is a private field, read by reflection to check its shadow.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        // The last size reported is 320x240, not the 400x300 surface.
        assertEquals("320x240", previewSizes.get(previewSizes.size() - 1));
        // The camera gives its angles in degrees, the sight and view take radians.
        double angleH = Math.toRadians(CameraManager.get().getHorizontalAngle());
        double angleV = Math.toRadians(CameraManager.get().getVerticalAngle());

        // 0.01 degrees of latitude is about 1.1 km, one point north and one south; facing azimuth
        // 0, only the north one is in sight.
        EagleEyePoint ahead = point(1, 45.01, 9, 0), behind = point(2, 44.99, 9, 0);
        EagleEyeSight sight = sight(0, angleH, angleV, ahead, behind);
        assertEquals(1, sight.getVisiblePoints().size());
        assertEquals(ahead, sight.getVisiblePoints().get(0));

        // the view puts the point straight ahead at its centre, where a tap finds it; each
        // balloon shows its own point's name
        final List<String> names = new ArrayList<String>();
        // The drawer is subclassed to record each balloon's name text as its bitmap is made.
        EagleEyeView view = new EagleEyeView(context) {
            @Override
            protected EagleEyeViewPointDrawer createEagleEyeViewPointDrawer(Context context) {
                return new EagleEyeViewPointDrawer(context) {
                    @Override
                    protected Bitmap getDrawing() {
                        Bitmap drawing = super.getDrawing();
                        names.add(name.getLayout().getText().toString());
                        return drawing;
                    }
                };
            }
        };
        view.enablePortraitMode();
        view.setHorizontalFocal(angleH);
        view.setVerticalFocal(angleV);
        view.setRollAngle(Math.PI / 2);
        // The view is scaled to the sight's depth.
        view.init(sight.getMaxDistanceMt(), 0);
        layout(view, 480, 800);
        final List<Object> taps = new ArrayList<Object>();
        EagleEyeView.EagleEyePointClickListener listener = new EagleEyeView.EagleEyePointClickListener() {
            @Override
            public void onClick(EagleEyePoint point) {
                taps.add(point.getId());
            }

            @Override
            public void onOutsideClick() {
                taps.add("outside");
            }
        };
        view.setPoints(new ArrayList<EagleEyePoint>(sight.getVisiblePoints()), listener);
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // (240, 398) is about the centre of the 480x800 view, where point 1 is drawn; (240, 700)
        // hits no point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 398, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 700, 0));
        assertEquals(List.of(1, "outside"), taps);
        // With all points and no listener both balloons are drawn, each with its own name.
        view.setPoints(new ArrayList<EagleEyePoint>(sight.getPoints()), null);
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertEquals(Set.of("P1", "P2"), new HashSet<String>(names));
        // two points of one id, set twice, are both kept
        List<EagleEyePoint> twins = List.of(ahead, new EagleEyePoint(ahead));
        view.setPoints(new ArrayList<EagleEyePoint>(twins), null);
        view.setPoints(new ArrayList<EagleEyePoint>(twins), null);
        names.clear();
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertEquals(List.of("P1", "P1"), names);

        // in landscape, on a view wider than tall, the point ahead is at its centre too
        EagleEyeView wide = new EagleEyeView(context);
        wide.setHorizontalFocal(angleH);
        wide.setVerticalFocal(angleV);
        wide.setRollAngle(Math.PI / 2);
        wide.init(sight.getMaxDistanceMt(), 0);
        layout(wide, 800, 480);
        wide.setPoints(new ArrayList<EagleEyePoint>(sight.getVisiblePoints()), listener);
        wide.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        // (400, 238) is about the centre of the 800x480 view.
        wide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 238, 0));
        assertEquals(List.of(1, "outside", 1), taps);

        // the radar shows both, on either side of its centre; the one out of sight in grey
        RadarView radar = layout(new RadarView(context), 200, 200);
        radar.enablePortraitMode();
        radar.init(sight.getMaxLatitude());
        radar.setPoints(sight.getPoints());
        final List<float[]> dots = new ArrayList<float[]>();
        // Circles of radius 3 are taken as the points' dots, kept as x, y and colour.
        radar.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (radius == 3) {
                    dots.add(new float[]{cx, cy, paint.getColor()});
                }
            }
        });
        assertEquals(2, dots.size());
        for (int i = 0; i < 2; i++) {
            boolean isAhead = sight.getPoints().get(i).getId() == 1;
            // The point ahead lies right of x 100, the centre of the 200-wide radar, in red; the
            // one behind lies left, in light grey.
            assertEquals(isAhead, dots.get(i)[0] > 100);
            assertEquals(isAhead ? Color.RED : Color.LTGRAY, (int) dots.get(i)[2]);
        }

        CameraManager.get().closeDriver();
        // Closing the driver releases the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void onlyPointsWithinTheViewingAngleAndTheirDistancesAreVisible() {
        // 0.01 degrees east or north is roughly 0.8 or 1.1 km; 0.1 degrees north is about 11 km,
        // past the 5 km depth.
        EagleEyePoint east = point(1, 45, 9.01, 0), north = point(2, 45.01, 9, 0);
        EagleEyePoint nearLimit = point(3, 45.01, 9.001, 500), beyond = point(4, 45.1, 9, 0);

        // facing east (azimuth pi/2): the point east is ahead, the one north is outside the angle
        EagleEyeSight sight = sight(Math.PI / 2, 1.1, 1.1, east, north);
        assertEquals(List.of(east), sight.getVisiblePoints());
        assertTrue(new HashSet<EagleEyePoint>(sight.getVisiblePoints()).contains(east));

        // facing north: the point 1.1 km away with its own 500 m limit is hidden, the one 11 km
        // away is beyond the 5 km sight and not even near
        sight = sight(0, 1.1, 1.1, north, nearLimit, beyond);
        assertEquals(List.of(north), sight.getVisiblePoints());
        // Two of three points are kept, so the point past the depth is dropped from the points,
        // not only from the visible ones.
        assertEquals(2, sight.getPoints().size());

        // at most maxPoints are kept, the nearest first, in the list handed out before
        sight = sight(0, 1.1, 1.1, point(5, 45.02, 9, 0), north);
        List<EagleEyePoint> visible = sight.getVisiblePoints();
        // With one point allowed, two calculations in a row still give only the nearest, and the
        // list handed out before is changed in place.
        sight.setMaxPoints(1);
        sight.calculateVisiblePoints();
        sight.calculateVisiblePoints();
        assertEquals(List.of(north), sight.getVisiblePoints());
        assertEquals(List.of(north), visible);

        // south of the equator and west of Greenwich the point north is ahead all the same
        EagleEyePoint south = point(6, -44.99, -9, 0);
        // Negative latitude and longitude.
        assertEquals(List.of(south), sightAt(-45, -9, 0, 1.1, 1.1, south).getVisiblePoints());
    }
}
