/*
 * Gives the web app one call that stores a widget snapshot and redraws every placed widget.
 */
package online.norvevio.app;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Receives the widget snapshot from the web app and hands it to the widget.
 */
@CapacitorPlugin(name = "NorvevioWidget")
public class WidgetBridgePlugin extends Plugin {
  @PluginMethod
  public void update(PluginCall call) {
    String snapshot = call.getString("snapshot");
    if (snapshot == null) {
      call.reject("snapshot is required");
      return;
    }
    // The string is stored unchecked; malformed JSON is kept and renders as if no snapshot
    // existed.
    GoalWidgetProvider.save(getContext(), snapshot);
    call.resolve();
  }
}
