/*
 * Keeps home-screen widgets in step with a JSON snapshot that the web app saves into private
 * preferences. Saving, a system update, a resize or the midnight alarm all lead to render. Render
 * reads the snapshot, picks today's entry by local date, asks WidgetModel for a state, and fills
 * either the small or the wide layout. Each bulk redraw rearms a one-shot alarm for the next
 * 00:01, and the alarm is cancelled when the last widget is removed.
 */
package online.norvevio.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.SizeF;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home-screen goal widget. Renders the last snapshot saved by the web app and refreshes
 * itself shortly after midnight.
 */
public class GoalWidgetProvider extends AppWidgetProvider {
  /**
   * Custom broadcast fired by the midnight alarm; onReceive turns it into a full redraw.
   */
  static final String ACTION_REFRESH = "online.norvevio.app.WIDGET_REFRESH";
  private static final String PREFS = "norvevio_widget";
  private static final String KEY = "snapshot";
  /**
   * Width in dp from which the wide layout is used; narrower widgets get the small one.
   */
  static final int WIDE_DP = 240;

  /**
   * apply updates the in-memory preferences at once, so the redraw that follows already reads the
   * new snapshot.
   */
  static void save(Context context, String snapshot) {
    prefs(context).edit().putString(KEY, snapshot).apply();
    updateAll(context);
  }

  static void updateAll(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    if (manager == null) return;
    int[] ids = manager.getAppWidgetIds(new ComponentName(context, GoalWidgetProvider.class));
    if (ids == null || ids.length == 0) return;
    for (int id : ids) manager.updateAppWidget(id, viewsFor(context, manager, id));
    scheduleMidnight(context);
  }

  @Override public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
    for (int id : ids) manager.updateAppWidget(id, viewsFor(context, manager, id));
    scheduleMidnight(context);
  }

  /**
   * Only this widget is redrawn on resize, so its layout can switch between small and wide; the
   * alarm is left alone.
   */
  @Override public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int id, Bundle newOptions) {
    manager.updateAppWidget(id, viewsFor(context, manager, id));
  }

  private static RemoteViews viewsFor(Context context, AppWidgetManager manager, int id) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      Map<SizeF, RemoteViews> views = new HashMap<>();
      // On Android 12 and later the launcher picks the largest entry that fits. A widget 240 dp or
      // wider gets the wide layout, and anything narrower gets the small one.
      views.put(new SizeF(0f, 0f), render(context, true));
      views.put(new SizeF(WIDE_DP, 0f), render(context, false));
      return new RemoteViews(views);
    }
    Bundle options = manager.getAppWidgetOptions(id);
    int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
    // Older versions decide from the reported minimum width: 180 gives the small layout and 300
    // the wide one. A width of 0, meaning not reported, also gives the wide one.
    return render(context, width > 0 && width < WIDE_DP);
  }

  @Override public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    if (ACTION_REFRESH.equals(intent.getAction())) updateAll(context);
  }

  @Override public void onDisabled(Context context) {
    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Same request code and action as the scheduled intent, so the pending alarm matches and is
    // cancelled.
    if (alarm != null) alarm.cancel(refreshIntent(context));
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  private static String today() {
    // Locale.US keeps the digits ASCII so the string can match the snapshot's day keys; the date
    // follows the device's time zone.
    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
  }

  static RemoteViews render(Context context, boolean small) {
    RemoteViews views = new RemoteViews(context.getPackageName(), small ? R.layout.widget_goal_small : R.layout.widget_goal);
    String raw = prefs(context).getString(KEY, null);
    boolean parsed = false;
    boolean hasGoal = false;
    String title = null;
    int earned = 0;
    int target = 0;
    int more = 0;
    WidgetModel.Day[] reported = null;
    try {
      // Any stored string, even one without a goal, counts as a snapshot; only a parse failure
      // resets that.
      if (raw != null) {
        parsed = true;
        JSONObject snapshot = new JSONObject(raw);
        JSONObject goal = snapshot.optJSONObject("goal");
        if (goal != null) {
          hasGoal = true;
          title = goal.optString("title", "");
          earned = goal.optInt("earned", 0);
          target = goal.optInt("target", 0);
        }
        more = snapshot.optInt("more", 0);
        JSONArray items = snapshot.optJSONArray("days");
        if (items != null) {
          reported = new WidgetModel.Day[items.length()];
          for (int i = 0; i < items.length(); i += 1) {
            JSONObject item = items.getJSONObject(i);
            // A day without d gets an empty date and never matches today; missing counts read as
            // 0.
            reported[i] = new WidgetModel.Day(item.optString("d"), item.optInt("due"), item.optInt("done"));
          }
        }
      }
    } catch (Exception ignored) {
      // A broken snapshot is shown as if none had been saved.
      parsed = false;
      hasGoal = false;
      title = null;
      reported = null;
    }

    WidgetModel.Day today = WidgetModel.dayFor(reported, today());
    WidgetModel.State state = WidgetModel.state(parsed, hasGoal, today);
    final int icon;
    final String status;
    switch (state) {
      // The total is done plus due, so 2 done and 3 due reads as 2 of 5.
      case CLIMB: icon = R.drawable.widget_goat_stand; status = context.getString(R.string.widget_today, today.done, today.done + today.due); break;
      case REST: icon = R.drawable.widget_goat_sleep; status = context.getString(R.string.widget_all_done); break;
      case DAY_OFF: icon = R.drawable.widget_goat_sleep; status = context.getString(R.string.widget_day_off); break;
      case NO_GOAL: icon = R.drawable.widget_goat_shades; status = context.getString(R.string.widget_no_goal); break;
      // STALE, meaning a goal but no entry for today, falls here along with OPEN_APP.
      default: icon = R.drawable.widget_goat_stand; status = context.getString(R.string.widget_open_app); break;
    }
    views.setImageViewResource(R.id.widget_goat, icon);
    views.setTextViewText(R.id.widget_status, status);

    if (small) {
      views.setTextViewText(R.id.widget_title, title != null ? title : context.getString(R.string.app_name));
      views.setViewVisibility(R.id.widget_progress, title != null ? android.view.View.VISIBLE : android.view.View.GONE);
      if (title != null) views.setProgressBar(R.id.widget_progress, 1000, WidgetModel.progress(earned, target), false);
    } else {
      if (title != null) {
        views.setViewVisibility(R.id.widget_goal_block, android.view.View.VISIBLE);
        views.setTextViewText(R.id.widget_title, title);
        views.setTextViewText(R.id.widget_stars, context.getString(R.string.widget_stars, earned, target));
        views.setProgressBar(R.id.widget_progress, 1000, WidgetModel.progress(earned, target), false);
        // more is shown only with a goal. Earned and target drive both the star text and the 0 to
        // 1000 bar.
        if (more > 0) {
          views.setViewVisibility(R.id.widget_more, android.view.View.VISIBLE);
          views.setTextViewText(R.id.widget_more, context.getResources().getQuantityString(R.plurals.widget_more, more, more));
        } else {
          views.setViewVisibility(R.id.widget_more, android.view.View.GONE);
        }
      } else {
        views.setViewVisibility(R.id.widget_goal_block, android.view.View.GONE);
      }
    }
    Intent open = new Intent(context, MainActivity.class)
      .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Tapping the widget opens the main activity and clears anything stacked above it.
    views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(
      context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    return views;
  }

  private static PendingIntent refreshIntent(Context context) {
    return PendingIntent.getBroadcast(context, 1,
      new Intent(context, GoalWidgetProvider.class).setAction(ACTION_REFRESH),
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * The alarm is one-shot, so each bulk redraw rearms it; setting it with the same PendingIntent
   * replaces any earlier alarm.
   */
  private static void scheduleMidnight(Context context) {
    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarm == null) return;
    Calendar next = Calendar.getInstance();
    next.add(Calendar.DAY_OF_YEAR, 1);
    // Called at 22:30 on the 5th, this gives 00:01:00 on the 6th in local time.
    next.set(Calendar.HOUR_OF_DAY, 0); next.set(Calendar.MINUTE, 1);
    next.set(Calendar.SECOND, 0); next.set(Calendar.MILLISECOND, 0);
    // RTC does not wake the device, so the refresh may arrive later, once the device wakes.
    alarm.set(AlarmManager.RTC, next.getTimeInMillis(), refreshIntent(context));
  }
}
