// Stand-in for Capacitor's BridgeActivity (the real library and its AndroidX are not served here): a plain Activity
// that collects plugin classes before onCreate and builds the bridge from them there.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {
  private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
  private Bridge bridge;

  public void registerPlugin(Class<? extends Plugin> type) { pluginClasses.add(type); }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bridge = new Bridge(this, pluginClasses);
  }

  public Bridge getBridge() { return bridge; }
}
