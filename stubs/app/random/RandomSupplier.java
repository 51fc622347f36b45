// Stand-in for the language runtime's random source backed by java.util.Random; only what app.random calls.
package app.random;

import java.util.Random;

public abstract class RandomSupplier extends IntSource {
    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }
}
