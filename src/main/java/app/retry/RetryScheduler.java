/*
 * Runs a billing operation through a SubscriptionManager and retries it with exponential backoff
 * when it fails. launch marks the scheduler as working and calls doLaunch, and the response
 * arrives at onResponse. On success, onResponse resets the backoff and passes the data to
 * onResult. On failure, it schedules the current task on a shared single-thread executor; after
 * the delay, a TaskRunnable calls dispatchTask, which attaches the task, a RetryTask that calls
 * launch when run. stop sets a flag that blocks results, retries and restarts, and the backoff
 * fields are guarded by this object's lock.
 */
package app.retry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.emulation.EmulatorException;
import app.emulation.SubscriptionManager;

import app.scheduler.TaskRunnable;

public abstract class RetryScheduler<T> {
    /**
     * Shared by every scheduler, so all delayed retries run one after another on its single
     * thread.
     */
    public static final ScheduledExecutorService EXECUTOR;
    public static final Logger LOGGER;
    public final String tag;
    public final long timeoutMillis;
    public volatile boolean working = false;
    public volatile RetryTask currentTask = null;
    public volatile long startTimeMillis;
    public boolean stopped = false;
    public volatile long currentDelayMillis;
    public volatile long maxDelayMillis;

    static {
        LOGGER = TelemetryLoggerManager.getLogger();
        EXECUTOR = Executors.newSingleThreadScheduledExecutor(new RetryThreadFactory());
    }

    public WeakReference<SubscriptionManager> handlerRef;

    public RetryScheduler(long timeoutMillis, @Nullable SubscriptionManager handler) {
        // The tag is the class name plus a hex identity hash, for example "app.X_1a2b". It also
        // serves as the task name, so tasks from one scheduler compare equal.
        this.tag = getClass().getCanonicalName() + "_" + Integer.toHexString(this.hashCode());
        this.timeoutMillis = timeoutMillis;
        // With a null handler, getHandler falls back to SubscriptionManager.instance. The weak
        // reference lets the handler be collected, after which getHandler throws.
        if (handler != null) {
            this.handlerRef = new WeakReference<SubscriptionManager>(handler);
        } else {
            this.handlerRef = null;
        }
        // Starts with a delay of 1000 ms, a cap of 60000 ms and no timeout clock running.
        this.resetBackoff();
        Logger logger = LOGGER;
        if (logger.isEnabled(Logger.Level.VERBOSE)) {
            logger.v("%s created", this);
        }
    }

    public final void setHandler(SubscriptionManager handler) {
        this.handlerRef = new WeakReference<SubscriptionManager>(handler);
        Logger logger = LOGGER;
        if (logger.isEnabled(Logger.Level.VERBOSE) != false) {
            StringBuilder stringBuilder = new StringBuilder("Initialized with ");
            stringBuilder.append(handler);
            logger.v(stringBuilder.toString());
        }
    }

    public final synchronized void onResponse(@Nullable BillingResult result, T data, @Nullable RetryScheduler<?> task) {
        Object object;
        Logger logger = LOGGER;
        if (logger.isEnabled(Logger.Level.DEBUG)) {
            String string = this.tag;
            if (result == null) {
                object = "null";
            } else {
                int intResult = result.getResponseCode();
                object = intResult;
            }
            logger.d("Billing response received for %s: %s, result: %s", string, object,  data);
        }
        // working is cleared before branching so that a later launch can proceed.
        this.working = false;
        // Only a non-null result whose response code is 0 resets backoff and delivers data. Anything else,
        // null included, schedules a retry.
        if (result != null && result.getResponseCode() == 0) {
            this.resetBackoff();
            if (this.stopped == false) {
                this.onResult(data);
                if (task != null) {
                    // On success, another scheduler passed in is restarted, which chains one
                    // operation after this one.
                    task.restartTask();
                }
            }
        } else {
            // A null result logs an empty debug message.
            String string = result != null ?  result.getDebugMessage() : "";
            logger.w("...failed: " + string);
            Task retryTask = this.getTask();
            this.scheduleRetry(retryTask);
        }
    }

    public void onTimeout() {
        Logger logger = LOGGER;
        if (logger.isEnabled(Logger.Level.DEBUG)) {
            logger.d("%s timed out!", this);
        }
    }

    public abstract void onResult(T t);

    public final synchronized void scheduleRetry(Task taskD) {
        boolean flag = this.stopped;
        if (flag == false) {
            // startTimeMillis 0 means the clock has not started, and the first retry sets it to
            // now. Once the elapsed time exceeds the timeout, onTimeout runs and the start is set
            // to -1, so it fires once until resetBackoff. Retrying continues after that. Example:
            // with a timeout of 30000 and a first failure at t=0, a failure at t=31000 calls
            // onTimeout.
            if (this.timeoutMillis > 0) {
                long retryStartTime = this.startTimeMillis;
                long zero = 0L;
                long millisDiff = -1L;
                if (retryStartTime >= zero) {
                    if (retryStartTime == zero) {
                        this.startTimeMillis = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - this.startTimeMillis > this.timeoutMillis) {
                        this.onTimeout();
                        this.startTimeMillis = millisDiff;
                    }
                }
            }

            Logger logger = LOGGER;
            if (logger.isEnabled(Logger.Level.VERBOSE) != false) {
                Long currentDelay = this.currentDelayMillis;
                logger.v("Scheduling to retry %s after %ds...", taskD.name,
                        Long.valueOf(currentDelay / 1000L));
            }
            // Type 1 makes TaskRunnable call dispatchTask with this task on this scheduler.
            EXECUTOR.schedule(new TaskRunnable(1, this, taskD), this.currentDelayMillis, TimeUnit.MILLISECONDS);
            // The current delay is used first and then doubled: 1000, 2000, 4000, up to 32000,
            // then held at the 60000 cap.
            this.currentDelayMillis = Math.min(this.currentDelayMillis * 2, this.maxDelayMillis);
        }
    }

    public final synchronized void restartTask() {
        if (this.stopped == false) {
            this.dispatchTask(this.getTask());
        }
    }

    public final synchronized void stop() {
        Logger logger = LOGGER;
        if (logger.isEnabled(Logger.Level.DEBUG) != false) {
            logger.d("Stopping %s...", this);
        }
        // The flag is written under this lock, and onResponse, scheduleRetry and restartTask read
        // it under the same lock. It is never cleared, so a stopped scheduler stays stopped.
        this.stopped = true;
    }

    public void resetBackoff() {
        // This block takes the same lock as the synchronized methods, so a reset cannot interleave
        // with scheduleRetry's delay update.
        synchronized (this) {
            this.currentDelayMillis = 1000L;
            this.maxDelayMillis = 60000L;
            this.startTimeMillis = 0L;
        }
    }

    public abstract void doLaunch(SubscriptionManager handler);

    /**
     * If the handler is unavailable, a warning is logged and the method returns without setting
     * working. If a launch is still awaiting its response, working stays true and repeat calls do
     * nothing.
     */
    public final synchronized void launch() {
        SubscriptionManager handler;
        try {
            handler = getHandler();
        } catch (EmulatorException exception) {
            RetryScheduler.LOGGER.w(exception.getMessage());
            return;
        }
        if (this.working != true) {
            Logger logger = LOGGER;
            if (logger.isEnabled(Logger.Level.DEBUG)) {
                logger.d("Launching %s...", this);
            }
            this.working = true;
            this.doLaunch(handler);
        }
    }

    /**
     * If the handler is unavailable, the task is logged and dropped, and no further retry is
     * scheduled from here.
     */
    public final synchronized void dispatchTask(@Nullable Task task) {
        Logger logger;
        SubscriptionManager handler;
        try {
            handler = this.getHandler();
        } catch (EmulatorException exception) {
            LOGGER.w(exception);
            return;
        }

        logger = LOGGER;
        if (logger.isEnabled(Logger.Level.DEBUG) != false) {
            logger.d("Starting new task %s", task);
        }
        handler.attach(task);
    }

    public final Task getTask() {
        // The existing task is reused, except that a new one is built on every call while VERBOSE
        // logging is on. Since the name is the same, the new task still equals the old one.
        if (this.currentTask == null || LOGGER.isEnabled(Logger.Level.VERBOSE)) {
            this.currentTask = new RetryTask(this.tag, this);
        }
        return this.currentTask;
    }

    @NonNull
    public SubscriptionManager getHandler() throws EmulatorException {
        SubscriptionManager handler;

        Object object;
        if (this.handlerRef != null) {
            object = this.handlerRef.get();
            handler = (SubscriptionManager) object;
        } else {
            handler = SubscriptionManager.instance;
        }
        // Throws when the referenced handler is gone, when there is no instance, or when the
        // handler's helper is null. The message tells the first two cases apart from the third.
        if (handler == null || handler.getHelper() == null) {
            String name = handler == null
                    ? "SubscriptionHandler unavailable"
                    : "SubscriptionHandler client unavailable";
            EmulatorException exception = new EmulatorException(name);
            throw exception;
        }
        return handler;
    }

    @Override
    public String toString() {
        // Produces text such as "tag{isWorking=false, timeout=30000}".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.tag);
        stringBuilder.append("{");
        stringBuilder.append("isWorking=");
        stringBuilder.append(this.working);
        stringBuilder.append(", timeout=");
        stringBuilder.append(this.timeoutMillis);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
