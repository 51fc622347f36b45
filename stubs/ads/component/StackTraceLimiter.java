// Stand-in for the crash reporting library's stack trace limiter; only what app.stacktrace calls.
package ads.component;

import app.stacktrace.StackTraceFilter;

/**
 * Keeps at most maxFrames frames of a trace: the first half and the last half, dropping the middle.
 */
public final class StackTraceLimiter implements StackTraceFilter {
    public final int maxFrames;

    public StackTraceLimiter(int maxFrames) {
        this.maxFrames = maxFrames;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        if (stackTrace.length <= maxFrames) {
            return stackTrace;
        }
        int head = maxFrames / 2;
        int tail = maxFrames - head;
        StackTraceElement[] trimmed = new StackTraceElement[maxFrames];
        System.arraycopy(stackTrace, 0, trimmed, 0, head);
        System.arraycopy(stackTrace, stackTrace.length - tail, trimmed, head, tail);
        return trimmed;
    }
}
