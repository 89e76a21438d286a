/*
 * Drives MainActivity under Robolectric and checks how the app starts analytics, follows the
 * activity's sessions and answers the web app's NorvevioAnalytics calls, judged only by the lines
 * AppMetrica writes to the Android log under the tag AppMetrica. A test builds the activity with
 * start(), makes web calls through the activity's bridge with call() or resolved(), and compares
 * the logged messages in order, clearing the log between steps. Consent is kept in the
 * norvevio_appmetrica preferences under parent_analytics_enabled, which tests seed or read
 * directly through preferences().
 */
package online.norvevio.app;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 6: the app started, its analytics hooks, and the web app's NorvevioAnalytics calls. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgePluginTest {
  /**
   * The exact activation line: the build's APPMETRICA_KEY, then every switch set to false in the
   * order the plugin calls the config builder, since the config keeps them in a LinkedHashMap;
   * changing a switch or its order in the plugin must be mirrored here.
   */
  private static final String ACTIVATE = "activate apiKey=" + BuildConfig.APPMETRICA_KEY
    + " {locationTracking=false, advIdentifiersTracking=false, crashReporting=false, nativeCrashReporting=false,"
    + " anrMonitoring=false, sessionsAutoTracking=false, appOpenTracking=false, revenueAutoTracking=false}";
  /**
   * The open event logged right after activation; unknown is the label for no installer, which is
   * what start() gets unless a test sets an install source.
   */
  private static final String OPEN = "event android_open {installer=unknown}";

  /**
   * Controller from the latest start(); call() goes through its activity's bridge, and the session
   * test pauses and resumes it.
   */
  private ActivityController<MainActivity> app;

  /** The activated flag lives for the process; each test starts as a new process. */
  @Before
  public void newProcess() {
    // Without this, the flag set by an earlier test in the same JVM would carry over, and start()
    // would log no activate or open line.
    ReflectionHelpers.setStaticField(AnalyticsBridgePlugin.class, "activated", false);
  }

  private static SharedPreferences preferences() {
    // Mode 0 is MODE_PRIVATE; this is the store the plugin saves consent in, as
    // bareSetConsentWithdraws reads back.
    return RuntimeEnvironment.getApplication().getSharedPreferences("norvevio_appmetrica", 0);
  }

  private static List<String> reported() {
    // Only the messages, in the order they were logged, so the lists compare against the exact
    // text AppMetrica writes.
    return ShadowLog.getLogsForTag("AppMetrica").stream().map(log -> log.msg).collect(Collectors.toList());
  }

  private MainActivity start() {
    // setup() takes the activity through create, start and resume, so one start already logs the
    // first resumeSession.
    app = Robolectric.buildActivity(MainActivity.class).setup();
    return app.get();
  }

  private PluginCall call(String plugin, String method, String options) throws Exception {
    // org.json accepts unquoted keys, so options such as {enabled: false} parse as written.
    return app.get().getBridge().call(plugin, method, new JSONObject(options));
  }

  /** Makes the web call and checks that the plugin resolved it. */
  private JSObject resolved(String method, String options) throws Exception {
    PluginCall call = call("NorvevioAnalytics", method, options);
    // A rejected or unanswered call fails here, before the caller looks at the result.
    assertTrue(call.isDone());
    assertNull(call.getError());
    return call.getResult();
  }

  @Test
  public void startRegistersBothPluginsAndRestoresAnalyticsOncePerProcess() throws Exception {
    start();
    // NorvevioWidget answering with its own rejection message shows it was registered alongside
    // NorvevioAnalytics.
    assertEquals("snapshot is required", call("NorvevioWidget", "update", "{}").getError());
    assertEquals(true, resolved("getConsent", "{}").get("available"));
    assertEquals(asList(ACTIVATE, OPEN, "resumeSession"), reported());

    // A second activity in the same process neither activates again nor reports the open event; it
    // turns data sending back on and resumes the session.
    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(asList(ACTIVATE, OPEN, "resumeSession", "dataSending true", "resumeSession"), reported());
  }

  @Test
  public void installerLabels() {
    // Each row is an installer package and the expected label: the RuStore package gives rustore,
    // another installer gives other, and none gives unknown.
    String[][] cases = {{"ru.vk.store", "rustore"}, {"com.android.vending", "other"}, {null, "unknown"}};
    for (String[] installer : cases) {
      // Each row needs a fresh process and an empty log, or the open event would be logged only
      // for the first row.
      newProcess();
      ShadowLog.clear();
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setInstallSourceInfo("online.norvevio.app", installer[0], installer[0]);
      start();
      // Index 1 is the open event, which follows the activate line.
      assertEquals("event android_open {installer=" + installer[1] + "}", reported().get(1));
    }
  }

  @Test
  public void sessionsFollowTheActivityOnlyWhileActivatedAndConsented() throws Exception {
    start();
    ShadowLog.clear();
    // While activated and consented, pause then resume logs pauseSession then resumeSession.
    app.pause().resume();
    assertEquals(asList("pauseSession", "resumeSession"), reported());

    // After withdrawing consent the same pause and resume log nothing.
    resolved("setConsent", "{enabled: false}");
    ShadowLog.clear();
    app.pause().resume();
    assertEquals(emptyList(), reported());
  }

  @Test
  public void getConsentReadsEnabledUntilSaved() throws Exception {
    start();
    // With nothing saved yet, consent reads as enabled.
    assertEquals("{\"available\":true,\"enabled\":true}", resolved("getConsent", "{}").toString());
    resolved("setConsent", "{enabled: false}");
    assertEquals("{\"available\":true,\"enabled\":false}", resolved("getConsent", "{}").toString());
  }

  @Test
  public void setConsentStoresTheChoiceAndActivatesOrTurnsSendingBackOn() throws Exception {
    // A saved opt-out keeps start() from activating, so nothing at all is logged until consent is
    // given.
    preferences().edit().putBoolean("parent_analytics_enabled", false).commit();
    start();
    // Opting out before activation only stores the preference.
    resolved("setConsent", "{enabled: false}");
    assertEquals(emptyList(), reported());

    // Opting in stores true and runs the whole first activation: activate, open event, session.
    resolved("setConsent", "{enabled: true}");
    assertTrue(preferences().getBoolean("parent_analytics_enabled", false));
    assertEquals(asList(ACTIVATE, OPEN, "resumeSession"), reported());

    // Once activated, opting back in only turns sending on and resumes the session, without a
    // second activate.
    resolved("setConsent", "{enabled: false}");
    ShadowLog.clear();
    resolved("setConsent", "{enabled: true}");
    assertEquals(asList("dataSending true", "resumeSession"), reported());
  }

  @Test
  public void bareSetConsentWithdraws() throws Exception {
    start();
    ShadowLog.clear();
    // With no enabled option the call counts as a withdrawal: false is stored, sending stops and
    // the session pauses.
    resolved("setConsent", "{}");
    assertFalse(preferences().getBoolean("parent_analytics_enabled", true));
    assertEquals(asList("dataSending false", "pauseSession"), reported());
  }

  @Test
  public void failedSaveRejects() throws Exception {
    start();
    ShadowLog.clear();
    // A file where the preferences folder should be makes the synchronous commit fail.
    File folder = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
    folder.delete();
    assertTrue(folder.createNewFile());
    // The raw call is used because resolved() would fail on the rejection; the empty log shows no
    // SDK call was made.
    assertEquals("Could not save analytics preference", call("NorvevioAnalytics", "setConsent", "{}").getError());
    assertEquals(emptyList(), reported());
  }

  @Test
  public void goalCreatedIsReportedOnlyWhileConsentedYetAlwaysResolves() throws Exception {
    start();
    ShadowLog.clear();
    // The call resolves either way; only the log shows whether goal_created was sent.
    resolved("reportGoalCreated", "{}");
    assertEquals(asList("event goal_created"), reported());

    resolved("setConsent", "{enabled: false}");
    ShadowLog.clear();
    resolved("reportGoalCreated", "{}");
    assertEquals(emptyList(), reported());
  }
}
