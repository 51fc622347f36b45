// Stand-in for the install and asset-pack client library's service connection manager.
package app.splitinstall.ipc;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tasks.PendingResult;

public final class SplitInstallManager {
    public final Context context;
    public final Intent serviceIntent;
    public final BinderAdapter binderAdapter;
    public final TaggedLogger logger;
    public final List pendingTasks = new ArrayList();
    public boolean bindingInProgress;
    public ServiceConnection serviceConnection;
    public IInterface service;

    public SplitInstallManager(Context context, Intent serviceIntent, BinderAdapter binderAdapter) {
        this.context = context;
        this.serviceIntent = serviceIntent;
        this.binderAdapter = binderAdapter;
        this.logger = new TaggedLogger("SplitInstallManager");
    }

    // A request has had its answer, so its task no longer waits: once none does, the connection is let go.
    public synchronized void finishTask(PendingResult result) {
        for (Iterator it = pendingTasks.iterator(); it.hasNext(); ) {
            if (((ErrorReportingTask) it.next()).callback == result) {
                it.remove();
            }
        }
        if (pendingTasks.isEmpty()) {
            new UnbindServiceTask(this).run();
        }
    }

    public void onUnbind() {
        logger.debug("Service connection released.");
    }
}
