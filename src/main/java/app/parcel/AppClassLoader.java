/*
 * Exposes the class loader that loaded AppClassLoader as a shared constant.
 */
package app.parcel;

public final class AppClassLoader {
  public static final ClassLoader classLoader = AppClassLoader.class.getClassLoader();
}
