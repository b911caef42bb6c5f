package com.galnero;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galnero";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Publish";
  public static final int VERSION_CODE = 171023;
  public static final String VERSION_NAME = "3.4.3";
  public static final String PREFIX = "";
  public static final boolean C360_PRIVILEGE = false;
  public static final boolean LOG_DEBUG = false;
}
