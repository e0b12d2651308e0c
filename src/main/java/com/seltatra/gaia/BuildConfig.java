package com.seltatra.gaia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seltatra.gaia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
  // Fields from build type: release
  public static final boolean ENABLE_ANALYTICS = false;
  public static final boolean ENABLE_CRASH_REPORT = false;
  public static final boolean ENABLE_PLUGINS = false;
  public static final String HELPER_PACKAGE = "com.calculator.vault.hider.hider64helper";
  public static final boolean IS_PRODUCTION = true;
  public static final boolean IS_DEBUG_ONLY = false;
  public static final String VAULT_PACKAGE = "com.app.calculator.vault.hider";
}
