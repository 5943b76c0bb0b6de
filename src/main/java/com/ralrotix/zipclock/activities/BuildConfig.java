package com.ralrotix.zipclock.activities;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralrotix.zipclock.activities";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.7";
  public static final int VERSION_CODE = 50;
}
