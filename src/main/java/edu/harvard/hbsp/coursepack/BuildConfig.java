package edu.harvard.hbsp.coursepack;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "edu.harvard.hbsp.coursepack";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 213;
  public static final String VERSION_NAME = "1.0.5";
  public static final String ENDPOINT = "https://services.hbsp.harvard.edu/v1";
  public static final String EREADER_ENDPOINT = "https://cb.hbsp.harvard.edu/reader/";
  public static final String EREADER_ENV = "prod";
  public static final boolean PASSWORD_FILL_ENABLED = false;
}
