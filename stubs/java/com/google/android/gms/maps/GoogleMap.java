/*
 * Stand-in for Google Play services' maps (com.google.android.gms:play-services-maps), whose map
 * needs Google Play services on a device. Only the members that the project calls.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat map with no tiles: its view fills with one colour per map type and draws the polygons,
 * polylines, markers (their icon's bottom centre on their position) and the info window on top.
 * A tap on the shown info window, else on a marker's icon, else on the map, calls the matching
 * listener. Camera moves and animations complete at once.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * These fixed limits differ from the real map, whose maximum zoom depends on the map type and
     * the place shown; here getMaxZoomLevel always gives 21, and moveCamera clamps every zoom into
     * 2..21.
     */
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    // ground colour of each map type, in MAP_TYPE order
    private static final int[] GROUND = {0xFFF2F2F2, 0xFFEDE6D6, 0xFF2F4F2F, 0xFFCFDDB0, 0xFF3F5F3F};

    final View view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private int mapType = MAP_TYPE_NORMAL;
    private Marker infoMarker;
    private View infoWindow;

    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(Context context) {
        view = new View(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                cameraChanged(); // the visible region changes with the size
            }

            @Override
            protected void onDraw(Canvas canvas) {
                GoogleMap.this.draw(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Every ACTION_UP counts as a tap, even at the end of a drag, and no touch ever
                // moves the camera, unlike the real map, where dragging pans it.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    tap((int) event.getX(), (int) event.getY());
                }
                return true;
            }
        };
    }

    // region map state

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
        return new Polyline();
    }

    public Polygon addPolygon(PolygonOptions options) {
        polygons.add(options);
        view.invalidate();
        return new Polygon();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        infoWindow = null;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The stand-in draws no my-location layer; like the real map, it refuses to turn one on
     * without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    /**
     * Px kept free at each edge: the camera target is the centre of what is left.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    // endregion

    // region camera

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding,
                view.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.apply(camera, view.getWidth() - padding[0] - padding[2],
                view.getHeight() - padding[1] - padding[3], view.getResources().getDisplayMetrics().density);
        camera = new CameraPosition.Builder().target(position.target).bearing(position.bearing)
                .zoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom))).build();
        cameraChanged();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * The move completes at once, so the callback always gets onFinish.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void cameraChanged() {
        view.invalidate();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    // endregion

    // region listeners

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /**
     * Returning false lets the map show the marker's info window.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * getInfoWindow gives the whole window; when it gives null, getInfoContents is asked; when
     * both give null, the map shows the title and snippet.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    // endregion

    // region view

    private void tap(int x, int y) {
        Projection projection = getProjection();
        if (infoWindow != null && markers.contains(infoMarker) && infoBounds(projection).contains(x, y)) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(infoMarker);
            }
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) { // the one drawn on top first
            Marker marker = markers.get(i);
            if (iconBounds(marker, projection).contains(x, y)) {
                // When the listener is missing or returns false, only the info window is shown;
                // the real map also moves the camera so that the marker is centred, which this
                // stub does not.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
                return;
            }
        }
        infoWindow = null;
        view.invalidate();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The view from getInfoContents becomes the whole window here, while the real map
                // puts those contents inside its default window frame.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            text.setPadding(12, 8, 12, 8);
            window = text;
        }
        if (window != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            window.measure(unspecified, unspecified);
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        }
        infoMarker = marker;
        infoWindow = window;
        view.invalidate();
    }

    private Bitmap icon(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().getBitmap();
    }

    private Rect iconBounds(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = icon(marker);
        int size = (int) (24 * view.getResources().getDisplayMetrics().density);
        int w = icon == null ? size : icon.getWidth();
        int h = icon == null ? size : icon.getHeight();
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    private Rect infoBounds(Projection projection) {
        Rect icon = iconBounds(infoMarker, projection);
        int left = icon.centerX() - infoWindow.getWidth() / 2;
        return new Rect(left, icon.top - infoWindow.getHeight(), left + infoWindow.getWidth(), icon.top);
    }

    private void draw(Canvas canvas) {
        canvas.drawColor(GROUND[mapType]);
        Projection projection = getProjection();
        for (PolygonOptions polygon : polygons) {
            Path path = path(projection, polygon.getPoints(), true);
            for (List<LatLng> hole : polygon.getHoles()) {
                path.addPath(path(projection, hole, true));
            }
            path.setFillType(Path.FillType.EVEN_ODD);
            drawPath(canvas, path, Paint.Style.FILL, polygon.getFillColor());
            drawPath(canvas, path, Paint.Style.STROKE, polygon.getStrokeColor());
        }
        for (PolylineOptions polyline : polylines) {
            drawPath(canvas, path(projection, polyline.getPoints(), false), Paint.Style.STROKE, polyline.getColor());
        }
        for (Marker marker : markers) {
            Rect bounds = iconBounds(marker, projection);
            if (icon(marker) != null) {
                canvas.drawBitmap(icon(marker), null, bounds, null);
            } else {
                // A marker without an icon is drawn as a red oval 24 dp across, in place of the
                // real map's default pin image.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                canvas.drawOval(new RectF(bounds), paint);
            }
        }
        if (infoWindow != null && markers.contains(infoMarker)) {
            Rect bounds = infoBounds(projection);
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            infoWindow.draw(canvas);
            canvas.restore();
        }
    }

    private Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    private void drawPath(Canvas canvas, Path path, Paint.Style style, int color) {
        paint.setStyle(style);
        // The stroke is always 10 px, because the width set in the polyline or polygon options is
        // never read; the real map uses that width, which defaults to 10 px.
        paint.setStrokeWidth(10);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    // endregion
}
