// Stand-in for the asset-pack library's checks before the store may clear the app's pack storage.
package app.splitinstall.ipc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import java.util.Arrays;

public final class ExtractionGuard {
    // The extraction service is offered from Lollipop on.
    public static boolean isEnabled(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // Only the app itself or the store that installed it may ask.
    public static boolean isPermitted(Context context) {
        int callingUid = Binder.getCallingUid();
        if (callingUid == Process.myUid()) {
            return true;
        }
        PackageManager packageManager = context.getPackageManager();
        String installer = packageManager.getInstallerPackageName(context.getPackageName());
        String[] callers = packageManager.getPackagesForUid(callingUid);
        return installer != null && callers != null && Arrays.asList(callers).contains(installer);
    }
}
