// Stand-in for the install client's activity hook (not served): there are no split modules to install into an activity.
package app.context;

import android.app.Activity;

public final class ContextInitializer {

  public static void initialize(Activity activity) {
  }

  public static void install(Activity activity) {
  }
}
