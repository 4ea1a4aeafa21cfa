package com.cyteria.ixlanor.ai.plumbing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cyteria.ixlanor.ai.plumbing";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodMaster";
  public static final int VERSION_CODE = 2506;
  public static final String VERSION_NAME = "1.8.21.3_master#a05e20a";
  // Fields from product flavor: prodMaster
  public static final String FLAVOR_useSensor = "prod";
  public static final String FLAVOR_branch = "master";
}
