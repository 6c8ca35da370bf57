package com.jalberix.wialon_client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.jalberix.wialon_local_1504";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wialonLocal1504";
  public static final int VERSION_CODE = 1378;
  public static final String VERSION_NAME = "1.11.1378";
  public static final String MAP_NAME = "Sample Maps";
  public static final String MAPS_API = "Mapbox";
  public static final String PUSH_SENDER_ID = "YOUR_PUSH_SENDER_ID";
  public static final String CUSTOM_MENU_ITEM = null;
  public static final String FEEDBACK_EMAIL = null;
  public static final String HELP_URL = null;
  public static final String SDK_URL = null;
  public static final boolean IS_INTERNAL_GIS = true;
  public static final boolean HAS_OUR_GOOGLE_KEY = false;
  public static final boolean DASHBOARD_ENABLED = false;
  public static final boolean TUTORIAL_ENABLED = true;
}
