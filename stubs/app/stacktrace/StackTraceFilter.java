// Stand-in for the crash reporting library's stack trace filter type; only what app.stacktrace calls.
package app.stacktrace;

public interface StackTraceFilter {
    StackTraceElement[] trim(StackTraceElement[] stackTrace);
}
