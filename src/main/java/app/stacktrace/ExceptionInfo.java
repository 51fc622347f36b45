package app.stacktrace;

/**
 * Holds the message, class name, filtered stack trace and cause of a throwable.
 */
public final class ExceptionInfo {

    public final String message;
    public final String className;
    public final StackTraceElement[] stackTrace;

    public final ExceptionInfo cause;

    /**
     * Constructs a new {@link ExceptionInfo} from the given throwable. The provided
     * {@link StackTraceFilter} is applied to the captured stack trace, and is used
     * again for nested causes.
     *
     * @param exception throwable to examine
     * @param traceFilter filter to apply
     */
    public ExceptionInfo(Throwable exception, StackTraceFilter traceFilter) {
        // The message may be null for a throwable created without one; className is the binary
        // name, with '$' for nested classes.
        this.message = exception.getLocalizedMessage();
        this.className = exception.getClass().getName();

        // The same filter is reused at every level of the cause chain.
        this.stackTrace = traceFilter.trim(exception.getStackTrace());

        Throwable cause = exception.getCause();
        // One nested ExceptionInfo is built per cause, ending where getCause() returns null.
        this.cause = (cause == null ? null : new ExceptionInfo(cause, traceFilter));
    }

}
