// Stand-in for an unserved library's coroutine exception handler (Kotlin's CoroutineExceptionHandler).
package coroutines;

import coroutinecontext.ExecutionContext;

public interface ExceptionHandler {
    void handleException(ExecutionContext context, Throwable exception);

    final class Key implements ExecutionContext.Key<ExceptionHandler> {
        public static final Key INSTANCE = new Key();

        private Key() {
        }
    }
}
