/*
 * A concrete SchedulerConfig that holds a clock and a map from priority to policy, both of which
 * must be non-null. Equality, hashing and toString depend on these two values alone.
 */
package app.scheduler;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.Map;

public final class SchedulerConfigValue extends SchedulerConfig {
    public final Clock clock;
    public final Map<Priority, SchedulerConfig.BackoffPolicy> values;

    public SchedulerConfigValue(Clock clock, Map<Priority, SchedulerConfig.BackoffPolicy> values) {
        // The clock is checked first, so if both arguments are null the message is "Null clock".
        if (clock != null) {
            this.clock = clock;
            if (values != null) {
                this.values = values;
            } else {
                throw new NullPointerException("Null values");
            }
        } else {
            throw new NullPointerException("Null clock");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        boolean ret = true;
        if (obj != this) {
            // Accepts any SchedulerConfig and compares it through its getters, so another subclass
            // with an equal clock and equal values counts as equal.
            if (obj instanceof SchedulerConfig) {
                SchedulerConfig config = (SchedulerConfig) obj;
                if (this.clock.equals(config.getClock()) && this.values.equals(config.getValues())) {
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
            return ret;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Mixes the two hashes with the odd multiplier 1000003, and int overflow simply wraps. It
        // matches equals because both use the same two values.
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SchedulerConfig{clock=");
        sb.append(this.clock);
        sb.append(", values=");
        sb.append(this.values);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final Clock getClock() {
        return this.clock;
    }

    @Override
    public final Map<Priority, SchedulerConfig.BackoffPolicy> getValues() {
        return this.values;
    }
}
