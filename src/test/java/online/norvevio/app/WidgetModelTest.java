/*
 * Tests WidgetModel's plain Java logic without Android: which state wins when several checks
 * apply, finding today's entry among the days, and scaling stars to a progress value from 0 to
 * 1000.
 */
package online.norvevio.app;

import static org.junit.Assert.assertEquals;

import online.norvevio.app.WidgetModel.Day;
import online.norvevio.app.WidgetModel.State;

import org.junit.Test;

public class WidgetModelTest {
  @Test
  public void stateChecksRunInOrder() {
    Day busy = new Day("2026-12-18", 3, 2);
    // A false first flag gives OPEN_APP even with a goal and a busy day, and a false second flag
    // gives NO_GOAL; only after both does a null day give STALE.
    assertEquals(State.OPEN_APP, WidgetModel.state(false, true, busy));
    assertEquals(State.NO_GOAL, WidgetModel.state(true, false, busy));
    assertEquals(State.STALE, WidgetModel.state(true, true, null));
    assertEquals(State.CLIMB, WidgetModel.state(true, true, busy));
    assertEquals(State.REST, WidgetModel.state(true, true, new Day("2026-12-18", 0, 1)));
    assertEquals(State.DAY_OFF, WidgetModel.state(true, true, new Day("2026-12-18", 0, 0)));
    // Null entries and entries for another date are skipped.
    assertEquals(busy, WidgetModel.dayFor(new Day[] {null, new Day("", 1, 0), busy}, "2026-12-18"));
  }

  @Test
  public void progressScalesToAThousandWithinBounds() {
    assertEquals(350, WidgetModel.progress(7, 20));
    // Below zero clamps to 0, above the target to 1000, and a target of 0 gives 0.
    assertEquals(0, WidgetModel.progress(-5, 20));
    assertEquals(1000, WidgetModel.progress(30, 20));
    assertEquals(0, WidgetModel.progress(7, 0));
  }
}
