package androidx.activity.result;

import java.lang.reflect.InvocationTargetException;

import app.launch.EventBus;

/**
 * Calls a public static method with no arguments on the resolved class (EventBus.getByName).
 */
public final class a_2 implements EventBus.Invoker {
  public final String methodName;

  public a_2(final String methodName) {
    this.methodName = methodName;
  }

  @Override
  public final Object invoke(final Class proxyClass)
      throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    return proxyClass.getMethod(this.methodName).invoke(null);
  }
}
