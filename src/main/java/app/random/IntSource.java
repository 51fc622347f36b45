/*
 * Abstract int source backed by a shared implementation chosen by the platform.
 * DelegatingIntSource forwards each nextInt call to that shared instance, and DEFAULT is one such
 * forwarder; its constructor argument is ignored.
 */
package app.random;

import java.io.Serializable;

import app.platform.Platform;

public abstract class IntSource {
    public static final IntSource IMPLEMENTATION = Platform.current.defaultRandom();

    public abstract int nextInt();

    public static final class DelegatingIntSource
        extends IntSource
        implements Serializable
    {
        @Override
        public final int nextInt() {
            return IMPLEMENTATION.nextInt();
        }

        public DelegatingIntSource(int marker) {}
    }

    public static final DelegatingIntSource DEFAULT;

    static {
        DEFAULT = new DelegatingIntSource(0);
    }
}
