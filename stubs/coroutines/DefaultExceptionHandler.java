// Stand-in for an unserved library's fallback for unhandled coroutine exceptions.
package coroutines;

import coroutinecontext.ExecutionContext;

public final class DefaultExceptionHandler {
    // Passes the exception to the current thread's uncaught-exception handler.
    public static void handle(ExecutionContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
