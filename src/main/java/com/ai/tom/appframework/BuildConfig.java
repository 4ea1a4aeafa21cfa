package com.ai.tom.appframework;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ai.tom.appframework";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "support";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "54.master.dfa5526";
}
