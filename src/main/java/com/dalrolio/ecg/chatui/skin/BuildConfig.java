package com.dalrolio.ecg.chatui.skin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dalrolio.ecg.chatui.skin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cok2";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
