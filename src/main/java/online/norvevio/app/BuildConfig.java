package online.norvevio.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "online.norvevio.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "1.8.4";
  public static final String APPMETRICA_KEY = "YOUR_APPMETRICA_API_KEY";
}
