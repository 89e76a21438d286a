// Stand-in for Capacitor's bridge (the real library is not served here): no WebView; it holds the registered plugins
// by their @CapacitorPlugin names and runs a web call (plugin name, method name, JSON options) on the @PluginMethod.
package com.getcapacitor;

import android.app.Activity;
import android.util.Log;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Bridge {
  private final Map<String, Plugin> plugins = new HashMap<>();

  Bridge(Activity activity, List<Class<? extends Plugin>> classes) {
    for (Class<? extends Plugin> type : classes) {
      String name = type.getAnnotation(CapacitorPlugin.class).name();
      try {
        Plugin plugin = type.getDeclaredConstructor().newInstance();
        plugin.activity = activity;
        plugins.put(name, plugin);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create plugin " + name, e);
      }
      Log.i("Capacitor", "Registered plugin " + name + " (" + type.getName() + ")");
    }
  }

  /** Runs the web app's call and returns it, resolved or rejected once the plugin has answered. */
  public PluginCall call(String pluginName, String methodName, JSONObject options) {
    PluginCall call = new PluginCall(options);
    Plugin plugin = plugins.get(pluginName);
    Method method = null;
    if (plugin != null) {
      try {
        method = plugin.getClass().getMethod(methodName, PluginCall.class);
      } catch (NoSuchMethodException ignored) {
        // Rejected below.
      }
    }
    if (method == null || !method.isAnnotationPresent(PluginMethod.class)) {
      call.reject("No method " + pluginName + "." + methodName);
      return call;
    }
    try {
      method.invoke(plugin, call);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(pluginName + "." + methodName + " failed", e);
    }
    return call;
  }
}
