/*
 * Makes sure an app component is enabled, writing PackageManager's setting only when needed. It
 * reads the current setting first. For the default state it looks the component up in the
 * package's manifest data and keeps the manifest value if that is enabled. Any other outcome,
 * including a lookup that finds nothing, ends in an explicit enabled write that keeps the app
 * process running.
 */
package app.splitinstall.ipc;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class ComponentEnabler {
    // Enables the component unless it is already enabled explicitly or by its manifest default.
    public static void enableComponentIfNeeded(PackageManager packageManager, ComponentName componentName) {
        int componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
        // An enabled setting needs no write; a disabled one skips the manifest lookup and is
        // overwritten.
        if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return;
        }
        if (componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            try {
                // Only GET_SERVICES is requested, so activities and providers can come back null.
                // MATCH_DISABLED_COMPONENTS keeps manifest-disabled components in the lists.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES | PackageManager.MATCH_DISABLED_COMPONENTS);
                ComponentInfo[] activities = packageInfo.activities;
                ComponentInfo componentInfo = null;
                // Lists are searched in the order activities, services, providers, and the first
                // exact class-name match stops both loops.
                ComponentInfo[][] componentLists = {activities, packageInfo.services, packageInfo.providers};
                int listIndex = 0;
                while (true) {
                    if (listIndex < 3) {
                        ComponentInfo[] components = componentLists[listIndex];
                        if (components != null) {
                            int length = components.length;
                            int index = 0;
                            while (true) {
                                if (index >= length) {
                                    break;
                                }
                                ComponentInfo candidate = components[index];
                                if (candidate.name.equals(className)) {
                                    componentInfo = candidate;
                                    break;
                                }
                                index++;
                            }
                            if (componentInfo != null) {
                                break;
                            }
                        }
                        listIndex++;
                    } else {
                        break;
                    }
                }
                // isEnabled also requires the application itself to be enabled. Example: a default
                // setting with android:enabled="false" in the manifest reaches the write, and an
                // unknown package is caught and falls through to it too.
                if (componentInfo != null && componentInfo.isEnabled()) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Writes the enabled setting, so later calls return at the first check.
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
