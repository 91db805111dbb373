package com.google.android.gms.maps;

public final class R {

    private R() {}

    public static final class attr {

        /** Attribute for ambient mode enablement. */
        public static final int ambientEnabled = 0x7f04002d;

        /** Attribute for camera bearing. */
        public static final int cameraBearing = 0x7f04008a;

        /** Attribute for maximum zoom preference. */
        public static final int cameraMaxZoomPreference = 0x7f04008b;

        /** Attribute for minimum zoom preference. */
        public static final int cameraMinZoomPreference = 0x7f04008c;

        /** Attribute for camera target latitude. */
        public static final int cameraTargetLat = 0x7f04008d;

        /** Attribute for camera target longitude. */
        public static final int cameraTargetLng = 0x7f04008e;

        /** Attribute for camera tilt. */
        public static final int cameraTilt = 0x7f04008f;

        /** Attribute for camera zoom. */
        public static final int cameraZoom = 0x7f040090;

        /** Attribute for latitude bounds northeast latitude. */
        public static final int latLngBoundsNorthEastLatitude = 0x7f0401ec;

        /** Attribute for latitude bounds northeast longitude. */
        public static final int latLngBoundsNorthEastLongitude = 0x7f0401ed;

        /** Attribute for latitude bounds southwest latitude. */
        public static final int latLngBoundsSouthWestLatitude = 0x7f0401ee;

        /** Attribute for latitude bounds southwest longitude. */
        public static final int latLngBoundsSouthWestLongitude = 0x7f0401ef;

        /** Attribute for lite mode enablement. */
        public static final int liteMode = 0x7f040249;

        /** Attribute for map type. */
        public static final int mapType = 0x7f04024c;

        /** Attribute for compass controls enablement. */
        public static final int uiCompass = 0x7f0403ab;

        /** Attribute for map toolbar controls enablement. */
        public static final int uiMapToolbar = 0x7f0403ac;

        /** Attribute for rotate gestures enablement. */
        public static final int uiRotateGestures = 0x7f0403ad;

        /** Attribute for scroll gestures enablement. */
        public static final int uiScrollGestures = 0x7f0403ae;

        /** Attribute for scroll gestures during rotate/zoom enablement. */
        public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f0403af;

        /** Attribute for tilt gestures enablement. */
        public static final int uiTiltGestures = 0x7f0403b0;

        /** Attribute for zoom controls enablement. */
        public static final int uiZoomControls = 0x7f0403b1;

        /** Attribute for zoom gestures enablement. */
        public static final int uiZoomGestures = 0x7f0403b2;

        /** Attribute for view lifecycle usage. */
        public static final int useViewLifecycle = 0x7f0403b5;

        /** Attribute for z-order on top setting. */
        public static final int zOrderOnTop = 0x7f0403cf;

        private attr() {}
    }

    public static final class id {

        /** Hybrid map type id. */
        public static final int hybrid = 0x7f090122;

        /** None map type id. */
        public static final int none = 0x7f09019f;

        /** Normal map type id. */
        public static final int normal = 0x7f0901a0;

        /** Satellite map type id. */
        public static final int satellite = 0x7f0901f1;

        /** Terrain map type id. */
        public static final int terrain = 0x7f09024c;

        private id() {}
    }

    public static final class styleable {

        /** Attribute set for map elements. */
        public static final int[] MapAttrs;

        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        public static final int MapAttrs_cameraTargetLat = 4;
        public static final int MapAttrs_cameraTargetLng = 5;
        public static final int MapAttrs_cameraTilt = 6;
        public static final int MapAttrs_cameraZoom = 7;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        public static final int MapAttrs_liteMode = 12;
        public static final int MapAttrs_mapType = 13;
        public static final int MapAttrs_uiCompass = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 16;
        public static final int MapAttrs_uiScrollGestures = 17;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;
        public static final int MapAttrs_uiTiltGestures = 19;
        public static final int MapAttrs_uiZoomControls = 20;
        public static final int MapAttrs_uiZoomGestures = 21;
        public static final int MapAttrs_useViewLifecycle = 22;
        public static final int MapAttrs_zOrderOnTop = 23;

        static {
            MapAttrs = new int[] {
                R.attr.ambientEnabled,
                R.attr.cameraBearing,
                R.attr.cameraMaxZoomPreference,
                R.attr.cameraMinZoomPreference,
                R.attr.cameraTargetLat,
                R.attr.cameraTargetLng,
                R.attr.cameraTilt,
                R.attr.cameraZoom,
                R.attr.latLngBoundsNorthEastLatitude,
                R.attr.latLngBoundsNorthEastLongitude,
                R.attr.latLngBoundsSouthWestLatitude,
                R.attr.latLngBoundsSouthWestLongitude,
                R.attr.liteMode,
                R.attr.mapType,
                R.attr.uiCompass,
                R.attr.uiMapToolbar,
                R.attr.uiRotateGestures,
                R.attr.uiScrollGestures,
                R.attr.uiScrollGesturesDuringRotateOrZoom,
                R.attr.uiTiltGestures,
                R.attr.uiZoomControls,
                R.attr.uiZoomGestures,
                R.attr.useViewLifecycle,
                R.attr.zOrderOnTop
            };
        }

        private styleable() {}
    }
}
