/*
 * A Runnable that carries a type code, a target and an argument, so one class covers two deferred
 * actions; the type decides how the target and argument are cast. RetryScheduler schedules it with
 * type 1 to dispatch a retry task.
 */
package app.scheduler;

import android.app.job.JobParameters;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import app.retry.RetryScheduler;
import app.retry.Task;

public final class TaskRunnable
        implements Runnable {
    public final int type;
    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        // Type 0 finishes a scheduler job; any other type dispatches a retry task.
        switch (this.type) {
            default: {
                // The target must be a RetryScheduler and the argument a Task, or the casts throw
                // ClassCastException when the runnable runs.
                RetryScheduler retryHandler = (RetryScheduler) target;
                Task task = (Task) this.argument;
                retryHandler.dispatchTask(task);
                break;
            }
            case 0: {
                JobParameters jobParameters = (JobParameters) this.argument;
                ((JobInfoSchedulerService) this.target).jobFinished(jobParameters, false);
                break;
            }
        }
    }

    public TaskRunnable(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }
}
