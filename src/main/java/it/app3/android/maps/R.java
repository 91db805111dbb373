package it.app3.android.maps;

public final class R {
    private R() {}

    public static final class attr {
        public static final int cameraBearing = 2130968714;
        public static final int cameraTargetLat = 2130968717;
        public static final int cameraTargetLng = 2130968718;
        public static final int cameraTilt = 2130968719;
        public static final int cameraZoom = 2130968720;
        public static final int circleCrop = 2130968770;
        public static final int imageAspectRatio = 2130969022;
        public static final int imageAspectRatioAdjust = 2130969023;
        public static final int liteMode = 2130969161;
        public static final int mapType = 2130969164;
        public static final int typefaceName = 2130969514;
        public static final int uiCompass = 2130969515;
        public static final int uiMapToolbar = 2130969516;
        public static final int uiRotateGestures = 2130969517;
        public static final int uiScrollGestures = 2130969518;
        public static final int uiTiltGestures = 2130969520;
        public static final int uiZoomControls = 2130969521;
        public static final int uiZoomGestures = 2130969522;
        public static final int useViewLifecycle = 2130969525;
        public static final int zOrderOnTop = 2130969551;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int cluster_default_marker = 2131230850;
        public static final int common_full_open_on_phone = 2131230851;
        public static final int ic_launcher = 2131230917;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131296327;
        public static final int adjust_width = 2131296328;
        public static final int hybrid = 2131296546;
        public static final int none = 2131296671;
        public static final int normal = 2131296672;
        public static final int satellite = 2131296753;
        public static final int terrain = 2131296844;
        public static final int text = 2131296849;
        public static final int wrap_content = 2131296916;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361803;


        private integer() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755061;
        public static final int common_google_play_services_enable_button = 2131755093;
        public static final int common_google_play_services_enable_text = 2131755094;
        public static final int common_google_play_services_enable_title = 2131755095;
        public static final int common_google_play_services_install_button = 2131755096;
        public static final int common_google_play_services_install_title = 2131755098;
        public static final int common_google_play_services_notification_ticker = 2131755100;
        public static final int common_google_play_services_unknown_issue = 2131755101;
        public static final int common_google_play_services_unsupported_text = 2131755102;
        public static final int common_google_play_services_update_button = 2131755103;
        public static final int common_google_play_services_update_text = 2131755104;
        public static final int common_google_play_services_update_title = 2131755105;
        public static final int common_open_on_phone = 2131755108;
        public static final int common_signin_button_text = 2131755109;
        public static final int common_signin_button_text_long = 2131755110;
        public static final int ok = 2131755281;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131820552;
        public static final int AppTheme = 2131820553;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130968770, 2130969022, 2130969023};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] MapAttrs = {2130968621, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130969068, 2130969069, 2130969070, 2130969071, 2130969161, 2130969164, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969525, 2130969551};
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
        public static final int[] TypeFaceView = {2130969514};
        public static final int TypeFaceView_typefaceName = 0;

        private styleable() {
        }
    }
}
