/*
 * Gives each thread made for the retry executor the name "RetryHandler"; all other settings stay
 * at the Thread defaults.
 */
package app.retry;

import java.util.concurrent.ThreadFactory;

public final class RetryThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "RetryHandler");
        return thread;
    }
}
