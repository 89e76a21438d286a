/*
 * The README's start command: MainActivity created, started and resumed under Robolectric, the Android host on
 * these machines, with the Android log printed so a reader sees what the app did.
 */
package online.norvevio.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() {
    ShadowLog.stream = System.out;
    Robolectric.buildActivity(MainActivity.class).setup();
  }
}
