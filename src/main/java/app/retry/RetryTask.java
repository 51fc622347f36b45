/*
 * A Task whose run calls its scheduler's launch, so running it restarts the billing operation.
 */
package app.retry;

public final class RetryTask extends Task {
    public final RetryScheduler scheduler;

    public RetryTask(String str, RetryScheduler retryScheduler) {
        super(str);
        this.scheduler = retryScheduler;
    }

    @Override
    public final void run() {
        this.scheduler.launch();
    }
}
