/*
 * Build configuration shared across the app as compile-time constants: debug and test-server
 * switches, the application and file-provider identifiers, and base addresses for the API, web
 * pages, images and analytics. UApplication reads DEBUG, the crash-report ID and the analytics
 * server address when it starts its SDKs.
 */
package com.selnono.orangefun;

public final class AppConstants {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.orangefun";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "vendor";
    public static final int VERSION_CODE = 19073101;
    public static final String VERSION_NAME = "1.0.0";
    public static final String API_BASE_URL = "https://api.example/galaxy_orangefun_appserver/";
    public static final String H5_BASE_URL = "https://webapp.example/orange_fun/";
    public static final boolean USE_TEST_SERVER = false;
    public static final boolean USE_ANALYTICS = true;
    public static final String SENSORS_CONFIG_URL = "https://analytics.example//config/?project=production";
    public static final String SENSORS_SERVER_URL = "https://analytics.example/sa?project=production";
    public static final String IMAGE_BASE_URL = "https://img.example/pro/";
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    public static final String FILE_PROVIDER_AUTHORITY = "com.example.orangefun.fileprovider";
}
