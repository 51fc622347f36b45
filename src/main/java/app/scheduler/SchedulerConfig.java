/*
 * Holds the backoff settings for each Priority together with a clock. computeDelay turns a
 * priority's policy and an attempt number into the wait before the next attempt. BackoffPolicy
 * carries a base delay, a maximum delay and a set of requirement flags.
 */
package app.scheduler;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.auto.value.AutoValue;

import java.util.Map;
import java.util.Set;

@AutoValue
public abstract class SchedulerConfig {

    @AutoValue
    public static abstract class BackoffPolicy {

        @AutoValue.Builder
        public static abstract class Builder {
        }

        public abstract long getBaseDelay();

        public abstract Set<SchedulerConfig.Requirement> getFlags();

        public abstract long getMaxDelay();
    }

    public enum Requirement {
        NETWORK_UNMETERED,
        DEVICE_IDLE,
        DEVICE_CHARGING;
    }

    public final long computeDelay(Priority priority, long minTimestamp, int attemptNumber) {
        long currentTime = getClock().getTime();
        BackoffPolicy backoffPolicy =
                getValues().get(priority);
        long baseDelay = backoffPolicy.getBaseDelay();
        long logBase = 2L;
        // Base delays of 1 or less use 2 as the log base.
        if (baseDelay > 1L) {
            logBase = baseDelay;
        }
        int previousAttempts = attemptNumber - 1;

        // Example with base 30000 and attempt 2: previousAttempts is 1, ln(10000)/ln(30000) is
        // 9.21/10.31, or 0.89, so the factor becomes 1 and the delay is 3 times 30000, or 90000.
        // At attempt 1, log(0) is negative infinity, the ratio is -0.0, and the factor is 1.
        double factor = Math.max(1.0D, Math.log(1.0E4D) / Math.log(logBase * previousAttempts));
        long delay = (long) (Math.pow(3.0D, previousAttempts) * baseDelay * factor);
        // The wait is raised to reach minTimestamp first, and then the cap applies, so getMaxDelay
        // wins over minTimestamp.
        delay = Math.max(delay, minTimestamp - currentTime);
        delay = Math.min(delay, backoffPolicy.getMaxDelay());
        return delay;
    }

    public abstract Clock getClock();

    public abstract Map<Priority, BackoffPolicy> getValues();
}
