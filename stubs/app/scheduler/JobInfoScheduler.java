// Stand-in for the event delivery library's JobInfoScheduler (the real one takes the library's own
// event store and SchedulerConfig); only what app.scheduler calls.
package app.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

/**
 * Schedules a delivery attempt as a job that may start once the config's backoff delay has passed.
 */
public class JobInfoScheduler implements WorkScheduler {
    public final Context context;
    public final SchedulerConfig config;

    public JobInfoScheduler(Context context, SchedulerConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void schedule(TransportContext transportContext, int attemptNumber) {
        long delay = config.computeDelay(transportContext.getPriority(), config.getClock().getTime(),
                attemptNumber);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("backendName", transportContext.getBackendName());
        extras.putInt("priority", transportContext.getPriority().ordinal());
        extras.putInt("attemptNumber", attemptNumber);
        JobInfo job = new JobInfo.Builder(transportContext.hashCode(),
                new ComponentName(context, JobInfoSchedulerService.class))
                .setMinimumLatency(delay)
                .setExtras(extras)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    /**
     * Every attempt is scheduled, so force makes no difference.
     */
    @Override
    public void schedule(TransportContext transportContext, int attemptNumber, boolean force) {
        // The library's scheduler instead skips a context whose job is already pending unless
        // force is true; here every call schedules again.
        schedule(transportContext, attemptNumber);
    }
}
