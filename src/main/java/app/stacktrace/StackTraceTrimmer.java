package app.stacktrace;

import ads.component.StackTraceLimiter;

/**
 * Reduces stack traces to at most 1024 elements.
 */
public final class StackTraceTrimmer implements StackTraceFilter {

    public final StackTraceFilter[] filters;
    public final StackTraceLimiter limiter;

    /**
     * Applies the given filters in order until the stack trace has at most 1024 elements,
     * then cuts whatever is still too long down to 1024 elements.
     *
     * @param filters filter(s) to be used in order
     */
    public StackTraceTrimmer(StackTraceFilter... filters) {
        this.filters = filters;
        limiter = new StackTraceLimiter(1024);
    }

    @Override
    public final StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        // A trace already within 1024 elements is returned as the same array, and no filter runs.
        if (stackTrace.length <= 1024) return stackTrace;

        StackTraceElement[] trimmed = stackTrace;
        // Filters do not compound: each sees the untouched trace, so the result is that of the
        // first filter whose output fits, or else of the last one.
        for (StackTraceFilter filter : filters) {
            if (trimmed.length <= 1024) break;

            // Each filter is given the original trace
            trimmed = filter.trim(stackTrace);
        }

        // Only when every filter's output is still too long does the limiter, built with 1024, get
        // the last result.
        return (trimmed.length > 1024 ? this.limiter.trim(trimmed) : trimmed);
    }
}
