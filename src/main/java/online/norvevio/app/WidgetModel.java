/*
 * Turns parsed snapshot data into a widget state and a progress value, with no Android
 * dependencies.
 */
package online.norvevio.app;

/**
 * Widget presentation rules, kept free of Android view code.
 */
final class WidgetModel {
  private WidgetModel() {}

  enum State { OPEN_APP, NO_GOAL, CLIMB, REST, DAY_OFF, STALE }

  static final class Day {
    final String date; final int due; final int done;
    Day(String date, int due, int done) { this.date = date; this.due = due; this.done = done; }
  }

  static Day dayFor(Day[] days, String today) {
    if (days == null) return null;
    for (Day day : days) if (day != null && today.equals(day.date)) return day;
    return null;
  }

  /**
   * Checks run in order: no snapshot, no goal, no entry for today, then any due tasks. A day with
   * nothing due is REST if something was done, otherwise DAY_OFF.
   */
  static State state(boolean hasSnapshot, boolean hasGoal, Day today) {
    if (!hasSnapshot) return State.OPEN_APP;
    if (!hasGoal) return State.NO_GOAL;
    if (today == null) return State.STALE;
    if (today.due > 0) return State.CLIMB;
    return today.done > 0 ? State.REST : State.DAY_OFF;
  }

  static int progress(int done, int target) {
    if (target <= 0) return 0;
    // Scale is 0 to 1000: 7 of 20 gives 350, negatives count as 0, and overshoot caps at 1000.
    long raw = Math.round(Math.max(0, done) * 1000.0 / target);
    return (int) Math.min(1000, raw);
  }
}
