// Stand-in for Capacitor's JSObject (the real library is not served here): a JSONObject whose put throws nothing.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
  @Override public JSObject put(String key, boolean value) {
    try {
      super.put(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return this;
  }
}
