package it.app3.android.ut;

@SuppressWarnings("unused")
public final class R {
    private R() {}

    public static final class attr {
        public static final int typefaceName = 0x7f0403aa;

        private attr() {}
    }

    public static final class string {
        public static final int app_name = 0x7f100035;
        public static final int ok = 0x7f100111;

        private string() {}
    }

    public static final class styleable {
        public static final int[] TypeFaceView = { 0x7f0403aa };
        public static final int TypeFaceView_typefaceName = 0;

        private styleable() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f110008;
        public static final int AppTheme = 0x7f110009;

        private style() {}
    }
}
