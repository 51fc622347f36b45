/*
 * Invoker that calls a public static startUpgradeFlow(Activity, String, String) on the class
 * EventBus chooses, passing the stored activity, sku and source. The constructor takes a
 * FragmentActivity, but the lookup uses Activity.class, so the target method must declare its
 * first parameter as Activity.
 */
package app.launch;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.InvocationTargetException;

public final class UpgradeFlowInvoker implements EventBus.Invoker {
  public final Object activity;
  public final Class activityType = Activity.class;
  public final String methodName = "startUpgradeFlow";
  public final Object sku;
  public final Class skuType = String.class;
  public final Object source;
  public final Class sourceType = String.class;

  public UpgradeFlowInvoker(final FragmentActivity activity, final Object sku, final Object source) {
    this.activity = activity;
    this.sku = sku;
    this.source = source;
  }

  @Override
  public final Object invoke(final Class proxyClass)
      throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    return proxyClass.getMethod(this.methodName, this.activityType, this.skuType, this.sourceType)
        .invoke(null, this.activity, this.sku, this.source);
  }
}
