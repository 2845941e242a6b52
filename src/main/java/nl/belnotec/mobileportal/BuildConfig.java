package nl.belnotec.mobileportal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nl.belnotec.mobileportal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "belnotec";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.2";
  public static final String PORTAL_URL = "https://portal.fleetview.example/mobile";
}
