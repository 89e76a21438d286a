/*
 * Exposes a JavaScript-callable consent switch for AppMetrica analytics, plus static hooks the
 * main activity uses to start, resume and pause it. Consent lives in private shared preferences
 * and reads as on until it is first saved. The static activated flag records whether the SDK was
 * activated in this process. Every session or event call checks both that flag and the saved
 * consent first.
 */
package online.norvevio.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.util.Collections;

@CapacitorPlugin(name = "NorvevioAnalytics")
public class AnalyticsBridgePlugin extends Plugin {

  private static final String ENABLED = "parent_analytics_enabled";
  private static boolean activated;

  private static SharedPreferences preferences(Context context) {
    return context.getSharedPreferences("norvevio_appmetrica", Context.MODE_PRIVATE);
  }

  /**
   * Synchronized so two callers cannot both build and activate the SDK. A repeat call only turns
   * data sending back on after setConsent has switched it off.
   */
  private static synchronized void activate(Application application) {
    if (activated) {
      AppMetrica.setDataSendingEnabled(true);
      return;
    }

    // Automatic session tracking is off, so sessions exist only through the resumeSession and
    // pauseSession calls made from the activity.
    AppMetricaConfig config = AppMetricaConfig
      .newConfigBuilder(BuildConfig.APPMETRICA_KEY)
      .withLocationTracking(false)
      .withAdvIdentifiersTracking(false)
      .withCrashReporting(false)
      .withNativeCrashReporting(false)
      .withAnrMonitoring(false)
      .withSessionsAutoTrackingEnabled(false)
      .withAppOpenTrackingEnabled(false)
      .withRevenueAutoTrackingEnabled(false)
      .build();
    AppMetrica.activate(application, config);
    activated = true;
    // Sent once per process, after the flag is set, and tagged with the installer label.
    AppMetrica.reportEvent("android_open", Collections.singletonMap("installer", installer(application)));
  }

  private static String installer(Context context) {
    PackageManager pm = context.getPackageManager();
    try {
      String source;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        source = pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
      } else {
        source = pm.getInstallerPackageName(context.getPackageName());
      }
      // A null installer gives unknown, the single checked package gets its own label, and any
      // other installer is other.
      return "ru.vk.store".equals(source) ? "rustore" : (source == null ? "unknown" : "other");
    } catch (PackageManager.NameNotFoundException | SecurityException e) {
      return "unknown";
    }
  }

  static void restoreSetting(Application application) {
    if (!BuildConfig.APPMETRICA_KEY.isEmpty() && preferences(application).getBoolean(ENABLED, true)) activate(application);
  }

  static void resumeSession(Activity activity) {
    if (activated && preferences(activity).getBoolean(ENABLED, true)) AppMetrica.resumeSession(activity);
  }

  static void pauseSession(Activity activity) {
    if (activated && preferences(activity).getBoolean(ENABLED, true)) AppMetrica.pauseSession(activity);
  }

  @PluginMethod
  public void getConsent(PluginCall call) {
    JSObject result = new JSObject();
    result.put("available", !BuildConfig.APPMETRICA_KEY.isEmpty());
    result.put("enabled", preferences(getContext()).getBoolean(ENABLED, true));
    call.resolve(result);
  }

  @PluginMethod
  public void setConsent(PluginCall call) {
    // A missing or non-boolean value counts as false, so a bare call withdraws consent.
    boolean enabled = Boolean.TRUE.equals(call.getBoolean("enabled"));
    if (enabled && BuildConfig.APPMETRICA_KEY.isEmpty()) {
      call.reject("Analytics is unavailable");
      return;
    }
    getActivity().runOnUiThread(() -> {
      // Synchronous commit, so a failed write rejects the call before the SDK state is touched;
      // opting out before activation only stores the preference.
      if (!preferences(getContext()).edit().putBoolean(ENABLED, enabled).commit()) {
        call.reject("Could not save analytics preference");
        return;
      }
      if (enabled) {
        activate(getActivity().getApplication());
        resumeSession(getActivity());
      } else if (activated) {
        AppMetrica.setDataSendingEnabled(false);
        AppMetrica.pauseSession(getActivity());
      }
      call.resolve();
    });
  }

  @PluginMethod
  public void reportGoalCreated(PluginCall call) {
    getActivity().runOnUiThread(() -> {
      // When analytics is off the event is dropped, yet the call still resolves.
      if (activated && preferences(getContext()).getBoolean(ENABLED, true)) AppMetrica.reportEvent("goal_created");
      call.resolve();
    });
  }
}
