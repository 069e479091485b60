package com.ixverix.bingobuddy;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 1792869611;

  public static final String VERSION_NAME = "1.52";

  public static final String APPLICATION_ID = "com.ixverix.bingobuddy";

  public static final String BUILD_TYPE = "release";
}
