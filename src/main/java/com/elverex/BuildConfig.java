package com.elverex;

public final class BuildConfig {
    public static final String API_HOST = "api.example";
    public static final String APPLICATION_ID = "com.elverex";
    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "prod";
    public static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 33;
    public static final String VERSION_NAME = "2.2.8";
}
