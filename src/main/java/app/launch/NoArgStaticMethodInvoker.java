/*
 * Calls a named public no-argument static method on whichever class it is given and returns the
 * result; the lookup repeats on every call, and reflection exceptions reach the caller.
 */
package app.launch;

import java.lang.reflect.InvocationTargetException;

public final class NoArgStaticMethodInvoker implements EventBus.Invoker {
  public final String methodName;

  public NoArgStaticMethodInvoker(final String methodName) {
    this.methodName = methodName;
  }

  @Override
  public final Object invoke(final Class proxyClass)
      throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // Finds a public static method taking no arguments and calls it with a null receiver.
    return proxyClass.getMethod(this.methodName).invoke(null);
  }
}
