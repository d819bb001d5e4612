package com.dw.btime;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dw.btime";
  public static final String BUILD_TYPE = "releaseSigned";
  public static final String FLAVOR = "btime";
  public static final int VERSION_CODE = 317;
  public static final String VERSION_NAME = "7.2.2";
  public static final String APP_KEY = "YOUR_APP_KEY";
  public static final String HOST_NAME = "http://api.sample.example";
  public static final String buildTime = "2019-04-25 16:58:22";
}
