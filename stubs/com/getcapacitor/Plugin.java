// Stand-in for Capacitor's Plugin base class (the real library is not served here): the bridge hands each plugin its activity.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {
  Activity activity;

  public Context getContext() { return activity; }

  public Activity getActivity() { return activity; }
}
