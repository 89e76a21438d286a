// Stand-in for Capacitor's PluginCall (the real library is not served here): one web call's options and what the
// plugin resolved or rejected it with.
package com.getcapacitor;

import org.json.JSONObject;

public class PluginCall {
  private final JSONObject options;
  private boolean done;
  private JSObject result;
  private String error;

  PluginCall(JSONObject options) { this.options = options; }

  public String getString(String key) {
    Object value = options.opt(key);
    return value instanceof String ? (String) value : null;
  }

  public Boolean getBoolean(String key) {
    Object value = options.opt(key);
    return value instanceof Boolean ? (Boolean) value : null;
  }

  public void resolve() { resolve(null); }

  public void resolve(JSObject data) { done = true; result = data; }

  public void reject(String message) { done = true; error = message; }

  /** True once the plugin has resolved or rejected the call. */
  public boolean isDone() { return done; }

  /** What the plugin resolved with; null when it resolved with nothing or rejected. */
  public JSObject getResult() { return result; }

  /** The message the plugin rejected with; null when it resolved. */
  public String getError() { return error; }
}
