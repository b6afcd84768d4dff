package ch.clientcard.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ch.clientcard.miralin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "miralin";
  public static final int VERSION_CODE = 300006;
  public static final String VERSION_NAME = "3.00.06";
}
