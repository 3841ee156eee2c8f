package net.cylatix.castingagent;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "net.cylatix.castingagent";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "53";
  public static final int VERSION_CODE = 5300009;
}
