package app.launch;

import android.app.Activity;

import androidx.navigation.NavController;

import java.lang.reflect.InvocationTargetException;

public final class NavStateListener implements EventBus.Invoker {
  public final Object first;
  public final Class firstType = Activity.class;
  public final String methodName = "loadDeepLink";
  public final Object second;
  public final Class secondType = NavController.class;

  public NavStateListener(final Object arg1, final Object arg2) {
    this.first = arg1;
    this.second = arg2;
  }

  @Override
  public final Object invoke(final Class proxyClass)
      throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // Calls public static loadDeepLink(Activity, NavController); the lookup uses these declared
    // types, not the arguments' runtime types.
    return proxyClass.getMethod(this.methodName, this.firstType, this.secondType).invoke(null, this.first,
        this.second);
  }
}
