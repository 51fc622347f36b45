// Stand-in for the install and asset-pack client library's connection that runs queued tasks once bound.
package app.splitinstall.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.List;

public final class ManagerServiceConnection implements ServiceConnection {
    public final SplitInstallManager manager;

    public ManagerServiceConnection(SplitInstallManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        manager.logger.debug("onServiceConnected(%s)", name);
        manager.service = (IInterface) manager.binderAdapter.asInterface(binder);
        manager.bindingInProgress = false;
        List queued = new ArrayList(manager.pendingTasks);
        for (Object task : queued) {
            ((Runnable) task).run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        manager.logger.debug("onServiceDisconnected(%s)", name);
        manager.service = null;
    }
}
