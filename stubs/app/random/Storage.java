// Stand-in for the language runtime's per-thread Random holder; only what app.random calls.
package app.random;

import java.util.Random;

/**
 * Holds one Random per thread, made on the thread's first get().
 */
public final class Storage extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}
