/*
 * A named Runnable whose identity is its name alone: equals and hashCode compare only the name, so
 * tasks with the same name are interchangeable as map or set keys. When DEBUG logging is on at
 * construction, the stack trace of the creating call is captured, and toString appends it.
 */
package app.retry;

import androidx.annotation.NonNull;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

public abstract class Task implements Runnable {
    public static final Logger LOGGER = TelemetryLoggerManager.getLogger();

    public final String name;
    public final String stackTrace;

    public Task(@NonNull String str) {
        this.name = str;
        // The trace is captured only at DEBUG level because it costs a throwable and string
        // formatting on each construction.
        if (LOGGER.isEnabled(Logger.Level.DEBUG)) {
            // Records where the task was created.
            Throwable throwable = new Exception();
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            this.stackTrace = stringWriter.toString();
        } else {
            stackTrace = null;
        }
    }

    @Override
    public final boolean equals(Object object) {
        boolean same = true;
        if (this == object) {
            return same;
        }
        // Any Task subclass with the same name matches, so a RetryTask can equal a different Task
        // subclass.
        if (!(object instanceof Task)) {
            return false;
        }
        boolean equal = this.name.equals(((Task) object).name);
        return equal;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Task{");
        stringBuilder.append(this.name);
        if (this.stackTrace != null) {
            stringBuilder.append(", stacktrace=\n");
            stringBuilder.append(this.stackTrace);
            stringBuilder.append('\n');
        }
        stringBuilder.append('}');
        String string = stringBuilder.toString();
        return string;
    }

    @Override
    public final int hashCode() {
        // Objects.hash over the single name gives 31 + name.hashCode(), which stays consistent
        // with equals.
        Object fields[] = new Object[1];
        fields[0] = this.name;
        return Objects.hash(fields);
    }
}
