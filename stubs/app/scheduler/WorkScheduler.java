// Stand-in for the event delivery library's work scheduler; only what app.scheduler calls.
package app.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

/**
 * Schedules a delivery attempt as a job that may start once the config's backoff delay has passed.
 */
public class WorkScheduler {
    public final Context context;
    public final SchedulerConfig config;

    public WorkScheduler(Context context, SchedulerConfig config) {
        this.context = context;
        this.config = config;
    }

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
}
