/*
 * Invoker that calls a public static loadDeepLink(Activity, NavController) on the class EventBus
 * chooses, passing the stored activity and navigation controller. getMethod matches those exact
 * parameter types, and a missing method surfaces as NoSuchMethodException inside
 * EventBus.invokeWith.
 */
package app.launch;

import android.app.Activity;

import androidx.navigation.NavController;

import java.lang.reflect.InvocationTargetException;

public final class NavStateListener implements EventBus.Invoker {
  public final Object activity;
  public final Class activityType = Activity.class;
  public final String methodName = "loadDeepLink";
  public final Object navController;
  public final Class navControllerType = NavController.class;

  public NavStateListener(final Object activity, final Object navController) {
    this.activity = activity;
    this.navController = navController;
  }

  @Override
  public final Object invoke(final Class proxyClass)
      throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    return proxyClass.getMethod(this.methodName, this.activityType, this.navControllerType).invoke(null, this.activity,
        this.navController);
  }
}
