package com.evsavia.appointment;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evsavia.appointment";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor_android";
  public static final int VERSION_CODE = 13037;
  public static final String VERSION_NAME = "4.0.0";
  public static final String FLAVOR_NAME = "安卓市场";
  public static final Integer CHANEL_ID = 8;
}
