/*
 * Thread factory that gives every thread it creates the fixed name "Emulator executor".
 */
package app.emulation;

import java.util.concurrent.ThreadFactory;

public final class EmulatorThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable job) {
        return new Thread(job, "Emulator executor");
    }
}
