package com.jalrafen.coffee_automatization;

// Field from build type: release
// Field from product flavor: pirogeriagata
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalrafen.pirogeriagata";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pirogeriagata";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.9";
}
