package com.jalberix.wialon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalberix.wialon_local_1504";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wmcLocal";
  public static final int VERSION_CODE = 3027;
  public static final String VERSION_NAME = "2.12.5.3027";
  public static final String CUSTOM_MENU_ITEM = null;
  public static final String FEEDBACK_EMAIL = "support@vendor.example";
  public static final boolean HAS_OUR_GOOGLE_KEY = false;
  public static final boolean IS_INTERNAL_GIS = true;
  public static final String MAPS_API = "Mapbox";
  public static final String MAPS_NAME = "WebGIS";
  public static final String NAVIGATION_MENU_SETTINGS = null;
  public static final String SDK_URL = null;
  public static final String YANDEX_MAPKIT_API_KEY = "YOUR_YANDEX_MAPKIT_API_KEY";
}
