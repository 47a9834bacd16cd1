package com.LorlaVio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.LorlaVio";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 300551;
  public static final String VERSION_NAME = "3.00.551";
}
