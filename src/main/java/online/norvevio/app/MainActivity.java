/*
 * Hosts the web app and registers both local plugins. It forwards the activity lifecycle to
 * analytics, so manual sessions start on resume and end on pause.
 */
package online.norvevio.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Main bridge activity; registers the local widget and analytics plugins.
 */
public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Plugins must be registered before super.onCreate, which builds the bridge.
    registerPlugin(WidgetBridgePlugin.class);
    registerPlugin(AnalyticsBridgePlugin.class);
    AnalyticsBridgePlugin.restoreSetting(getApplication());
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    AnalyticsBridgePlugin.resumeSession(this);
  }

  @Override
  public void onPause() {
    AnalyticsBridgePlugin.pauseSession(this);
    super.onPause();
  }
}
