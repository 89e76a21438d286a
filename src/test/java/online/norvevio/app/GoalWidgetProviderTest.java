/*
 * Checks the home-screen goal widget through Robolectric's widget and alarm shadows: saving a
 * snapshot from the web app, drawing each placed widget from the snapshot kept in the
 * norvevio_widget preferences, and the midnight alarm that redraws widgets. Tests either send
 * NorvevioWidget.update through the bridge or write the snapshot directly with stored(), then
 * place widgets and render the last views sent for an id at a chosen width with shown(). Snapshots
 * are written with single quotes and turned into JSON by snapshot(), and today() builds a days
 * entry for the current date, so the expected texts hold on whatever day the tests run.
 */
package online.norvevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.SizeF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.getcapacitor.PluginCall;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 7 to 12: the snapshot saved from the web app and the widget as Android drives it. */
@RunWith(RobolectricTestRunner.class)
public class GoalWidgetProviderTest {
  /**
   * Today as yyyy-MM-dd in the default time zone, worked out once when the class loads; the day
   * entries that today() writes carry this date.
   */
  private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
  /**
   * One goal at 7 of 20 stars; 7 * 1000 / 20 = 350 is the progress the layout tests expect.
   */
  private static final String GOAL = "'goal': {'title': 'Bike', 'earned': 7, 'target': 20}";

  private final Application context = RuntimeEnvironment.getApplication();
  /**
   * Shadows of the application's widget and alarm managers, used to place widgets, read what they
   * were sent, and inspect or fire scheduled alarms.
   */
  private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
  private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

  private static String snapshot(String json) {
    // Swaps every single quote for a double quote and wraps the text in braces: snapshot("'more':
    // 3") gives {"more": 3}, and snapshot("") gives {}, a snapshot with no goal.
    return ("{" + json + "}").replace('\'', '"');
  }

  private static String today(int due, int done) {
    // today(3, 2) gives one entry for today with due 3 and done 2, which the widget shows as 2 of
    // 5 done today, the total being due plus done.
    return "'days': [{'d': '" + TODAY + "', 'due': " + due + ", 'done': " + done + "}]";
  }

  /** Stores a snapshot without redrawing, as an earlier save would have left it. */
  private void stored(String snapshot) {
    // Same file and key that update saves to, as the first test reads back.
    context.getSharedPreferences("norvevio_widget", 0).edit().putString("snapshot", snapshot).commit();
  }

  private int place() {
    // Robolectric runs the provider's onUpdate for the new id, so the widget is drawn from
    // whatever snapshot is stored at that moment and the alarm is armed.
    return widgets.createWidget(GoalWidgetProvider.class, R.layout.widget_goal);
  }

  /** What the launcher shows for a placed widget of this width in dp. */
  private View shown(int id, float width) {
    // Reflection into the shadow's private fields reaches the views last sent for this id.
    Map<Integer, Object> infos = ReflectionHelpers.getField(widgets, "widgetInfos");
    RemoteViews views = ReflectionHelpers.getField(infos.get(id), "lastRemoteViews");
    // For size-mapped views this picks the layout for the given width (height fixed at 200), then
    // inflates it into a throwaway parent; the resize test shows the switch at 240 dp, with 239
    // giving the small layout.
    return views.getRemoteViewsToApply(context, new SizeF(width, 200)).apply(context, new FrameLayout(context));
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  private static long nextMidnight() {
    // One minute past the coming midnight in the default time zone; GregorianCalendar is lenient,
    // so on January 31 day 32 rolls over to February 1 at 00:01.
    Calendar now = Calendar.getInstance();
    return new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 1, 0, 1)
      .getTimeInMillis();
  }

  @Test
  public void updateStoresTheSnapshotAndRedrawsEveryWidget() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Both widgets are placed before the update, so the update has to redraw widgets that already
    // exist.
    int first = place();
    int second = place();
    JSONObject options = new JSONObject().put("snapshot", snapshot(GOAL + ", " + today(3, 2)));
    PluginCall call = activity.getBridge().call("NorvevioWidget", "update", options);
    assertEquals(true, call.isDone());
    assertNull(call.getError());
    // Widths 100 and 300 render the small and the wide layout; both carry the status line.
    assertEquals("2 of 5 done today", text(shown(first, 100), R.id.widget_status));
    assertEquals("2 of 5 done today", text(shown(second, 300), R.id.widget_status));

    assertEquals("snapshot is required", activity.getBridge().call("NorvevioWidget", "update", new JSONObject()).getError());

    // A snapshot that is not valid JSON is still saved as given and the call resolves; widgets
    // then fall back to Open the app to refresh.
    call = activity.getBridge().call("NorvevioWidget", "update", new JSONObject().put("snapshot", "{broken"));
    assertNull(call.getError());
    assertEquals("{broken", context.getSharedPreferences("norvevio_widget", 0).getString("snapshot", null));
    assertEquals("Open the app to refresh", text(shown(first, 300), R.id.widget_status));
  }

  @Test
  public void stateAndGoatFollowWidgetModel() {
    // Rows are stored snapshot, expected status and goat image: none saved; {} with no goal; 3 due
    // and 2 done; nothing due but 2 done; nothing due and none done; and no entry for today, only
    // an old date and one with no date.
    Object[][] cases = {
      {null, "Open the app to refresh", R.drawable.widget_goat_stand},
      {snapshot(""), "Set a goal in the app", R.drawable.widget_goat_shades},
      {snapshot(GOAL + ", " + today(3, 2)), "2 of 5 done today", R.drawable.widget_goat_stand},
      {snapshot(GOAL + ", " + today(0, 2)), "All done for today", R.drawable.widget_goat_sleep},
      {snapshot(GOAL + ", " + today(0, 0)), "Day off", R.drawable.widget_goat_sleep},
      {snapshot(GOAL + ", 'days': [{'d': '2000-01-01', 'due': 3}, {'due': 3}]"), "Open the app to refresh",
        R.drawable.widget_goat_stand},
    };
    for (Object[] day : cases) {
      stored((String) day[0]);
      // A new widget for each row, since placing one is what draws from the snapshot just stored.
      View view = shown(place(), 100);
      assertEquals(day[1], text(view, R.id.widget_status));
      ImageView goat = view.findViewById(R.id.widget_goat);
      // The status text is the failure message so a failing row can be told apart;
      // getCreatedFromResId gives the resource id the drawable came from.
      assertEquals((String) day[1], day[2], shadowOf(goat.getDrawable()).getCreatedFromResId());
    }
  }

  @Test
  public void smallAndWideLayoutsShowTheGoal() {
    // more counts the other goals, shown only in the wide layout.
    stored(snapshot(GOAL + ", 'more': 2, " + today(3, 2)));
    int id = place();
    View small = shown(id, 100);
    assertEquals("Bike", text(small, R.id.widget_title));
    ProgressBar progress = small.findViewById(R.id.widget_progress);
    assertEquals(View.VISIBLE, progress.getVisibility());
    // Progress runs on a scale of 1000, so 7 of 20 stars is 350.
    assertEquals(350, progress.getProgress());
    assertEquals(1000, progress.getMax());
    View wide = shown(id, 300);
    assertEquals(View.VISIBLE, wide.findViewById(R.id.widget_goal_block).getVisibility());
    assertEquals("Bike", text(wide, R.id.widget_title));
    assertEquals("7 of 20 stars", text(wide, R.id.widget_stars));
    assertEquals(350, ((ProgressBar) wide.findViewById(R.id.widget_progress)).getProgress());
    // Two gives the plural; the next cases show 1 giving the singular and no more key hiding the
    // line.
    assertEquals("+2 more goals", text(wide, R.id.widget_more));

    stored(snapshot(GOAL + ", 'more': 1"));
    assertEquals("+1 more goal", text(shown(place(), 300), R.id.widget_more));
    stored(snapshot(GOAL));
    assertEquals(View.GONE, shown(place(), 300).findViewById(R.id.widget_more).getVisibility());

    // Without a goal the title falls back to Norvevio and both the progress bar and the goal block
    // are hidden, even with more set.
    stored(snapshot("'more': 3"));
    id = place();
    assertEquals("Norvevio", text(shown(id, 100), R.id.widget_title));
    assertEquals(View.GONE, shown(id, 100).findViewById(R.id.widget_progress).getVisibility());
    assertEquals(View.GONE, shown(id, 300).findViewById(R.id.widget_goal_block).getVisibility());
  }

  @Test
  public void tappingTheWidgetOpensMainActivity() {
    // getViewFor renders the widget's current views; clicking the root fires its pending intent,
    // which Robolectric records as a started activity.
    widgets.getViewFor(place()).findViewById(R.id.widget_root).performClick();
    Intent started = shadowOf(context).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    // The mask checks only that CLEAR_TOP is among the flags; other flags may be set as well.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  @Test
  public void systemUpdateDrawsAndArmsTheMidnightAlarm() {
    stored(snapshot(GOAL + ", " + today(3, 2)));
    assertEquals("2 of 5 done today", text(shown(place(), 100), R.id.widget_status));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    // RTC is wall-clock time and does not wake the device; the alarm goes off at one minute past
    // the next midnight.
    assertEquals(AlarmManager.RTC, alarm.type);
    assertEquals(nextMidnight(), alarm.triggerAtTime);
  }

  @Test
  public void resizeRedrawsOnlyThatWidgetAndLeavesTheAlarm() {
    int resized = place();
    // Both widgets are drawn with no snapshot stored, so both start as Open the app to refresh.
    int other = place();
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    stored(snapshot(""));
    Bundle options = new Bundle();
    // A minimum width of 300 dp is reported for the resized widget only.
    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
    AppWidgetManager.getInstance(context).updateAppWidgetOptions(resized, options);

    // Only the resized widget was redrawn from the {} snapshot; the other keeps its earlier
    // drawing.
    assertEquals("Set a goal in the app", text(shown(resized, 239), R.id.widget_status));
    assertEquals("Open the app to refresh", text(shown(other, 239), R.id.widget_status));
    // At 239 dp the small layout has no goal block; at 240 the wide one has it, hidden because
    // there is no goal.
    assertNull(shown(resized, 239).findViewById(R.id.widget_goal_block));
    assertEquals(View.GONE, shown(resized, 240).findViewById(R.id.widget_goal_block).getVisibility());
    // The same alarm object shows resizing did not reschedule.
    assertSame(alarm, alarms.peekNextScheduledAlarm());
  }

  @Test
  public void midnightAlarmRedrawsEveryWidgetAndRearms() {
    int first = place();
    int second = place();
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    stored(snapshot(GOAL + ", " + today(0, 0)));
    // fireAlarm sends the alarm's intent; idling the main looper delivers that broadcast to the
    // provider.
    alarms.fireAlarm(alarm);
    shadowOf(context.getMainLooper()).idle();

    assertEquals("Day off", text(shown(first, 100), R.id.widget_status));
    assertEquals("Day off", text(shown(second, 300), R.id.widget_status));
    // A new alarm object, again at the next midnight, shows the provider armed it once more.
    assertNotSame(alarm, alarms.peekNextScheduledAlarm());
    assertEquals(nextMidnight(), alarms.peekNextScheduledAlarm().triggerAtTime);
  }

  @Test
  public void removingTheLastWidgetCancelsTheAlarm() {
    place();
    assertEquals(1, alarms.getScheduledAlarms().size());
    // Sent explicitly to the provider, as the system does when the last widget is removed.
    context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(context, GoalWidgetProvider.class));
    shadowOf(context.getMainLooper()).idle();
    assertEquals(0, alarms.getScheduledAlarms().size());
  }
}
