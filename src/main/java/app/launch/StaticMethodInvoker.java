/*
 * Invoker that calls a public static one-argument method by name on the chosen class. getMethod
 * needs the exact declared parameter type, so for example Integer.class does not find a method
 * declared with an int parameter.
 */
package app.launch;

import java.lang.reflect.InvocationTargetException;

public final class StaticMethodInvoker implements EventBus.Invoker {
  public final Object arg;
  public final Class paramType;
  public final String methodName;

  public StaticMethodInvoker(final Class paramType, final Object arg, final String methodName) {
    this.methodName = methodName;
    this.paramType = paramType;
    this.arg = arg;
  }

  @Override
  public final Object invoke(final Class proxyClass)
      throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    return proxyClass.getMethod(this.methodName, this.paramType).invoke(null, this.arg);
  }
}
