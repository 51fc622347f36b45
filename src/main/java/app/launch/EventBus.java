/*
 * Picks one of two classes, a default class and an optional alternate from proClass, and reaches
 * their public static fields and methods by reflection. Subclasses supply both classes. Invoker
 * objects carry a method name and its arguments, and invokeWith runs them against the class it
 * chooses. Reflection failures are logged and become null results, but a RuntimeException thrown
 * inside the called method is rethrown to the caller.
 */
package app.launch;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.lang.reflect.InvocationTargetException;

import cyrovio.azimuth.App;

public abstract class EventBus<T> {
  public static final Logger LOGGER = TelemetryLoggerManager.getLogger();

  public abstract Class<T> defaultClass();

  public abstract Class<T> proClass();

  public final Class<T> resolveClass() {
    final Class<T> proClass = this.proClass();
    // Falls back to the default class when App.debugOverride equals TRUE or proClass returns null.
    return ((App.debugOverride == Boolean.TRUE) || (proClass == null)) ? this.defaultClass() : proClass;
  }

  public final <U> U getResource(final String className) {
    try {
      // Reads a static field named className from the default class only; the cast is unchecked,
      // so a wrong U fails at the caller's assignment.
      return (U) this.defaultClass().getField(className).get(null);
    } catch (final ReflectiveOperationException | NullPointerException e) {
      LOGGER.e("Failed accessing resource!", e);
      return null;
    }
  }

  /**
   * Runs a no-argument static method through invokeWith and casts the result unchecked to the
   * caller's type.
   */
  public final <U> U getByName(final String method, final Boolean useProVersion) {
    return (U) invokeWith(new NoArgStaticMethodInvoker(method), useProVersion);
  }

  /**
   * useProVersion chooses the class: null uses resolveClass, TRUE uses proClass and FALSE uses
   * defaultClass.
   */
  public final Object invokeWith(final Invoker<T> invoker, final Boolean useProVersion) {
    try {
      return invoker.invoke(
          (useProVersion == null) ? this.resolveClass()
              : (Boolean.TRUE == useProVersion) ? this.proClass() : this.defaultClass());
    } catch (final InvocationTargetException e) {
      LOGGER.e(e);
      // Unwraps runtime exceptions so callers see the original one; checked exceptions and errors
      // thrown by the target give null instead.
      if (e.getCause() instanceof RuntimeException) {
        throw (RuntimeException) e.getCause();
      }
      return null;
    } catch (final ReflectiveOperationException | NullPointerException e) {
      // When the alternate class was requested, failures are logged only at verbose level; any
      // other failure is logged as an error. A null class from proClass reaches this catch as a
      // NullPointerException.
      if ((Boolean.TRUE == useProVersion) && (LOGGER.isEnabled(Logger.Level.VERBOSE))) {
        LOGGER.v("Failed accessing Pro resource: " + e);
      } else if (Boolean.TRUE != useProVersion) {
        LOGGER.e("Failed accessing resource!", e);
      }
      return null;
    }
  }

  /**
   * Same as getByName, but calls a one-argument static method whose parameter type is argType.
   */
  public final <U, V> U getWithArg(final String method, final Boolean useProVersion, final Class<V> argType,
      final V arg) {
    return (U) invokeWith(new StaticMethodInvoker(argType, arg, method), useProVersion);
  }

  /**
   * Receives the chosen class and performs the reflective call on it.
   */
  public interface Invoker<T> {
    Object invoke(final Class<T> proxyClass)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;
  }

}
