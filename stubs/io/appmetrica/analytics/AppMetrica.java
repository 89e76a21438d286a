// Stand-in for the AppMetrica SDK (its dependencies are not served here): sends nothing, and writes each call with
// what it was given to the Android log under the tag AppMetrica.
package io.appmetrica.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class AppMetrica {
  private static final String TAG = "AppMetrica";

  private AppMetrica() {}

  public static void activate(Context context, AppMetricaConfig config) { Log.i(TAG, "activate " + config); }

  public static void reportEvent(String eventName) { Log.i(TAG, "event " + eventName); }

  public static void reportEvent(String eventName, Map<String, Object> attributes) {
    Log.i(TAG, "event " + eventName + " " + attributes);
  }

  public static void resumeSession(Activity activity) { Log.i(TAG, "resumeSession"); }

  public static void pauseSession(Activity activity) { Log.i(TAG, "pauseSession"); }

  public static void setDataSendingEnabled(boolean enabled) { Log.i(TAG, "dataSending " + enabled); }
}
