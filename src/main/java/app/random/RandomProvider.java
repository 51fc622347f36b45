/*
 * Supplies a Random by returning whatever its own Storage yields.
 */
package app.random;

import java.util.Random;

public final class RandomProvider
    extends RandomSupplier
{
    public final Storage storage = new Storage();

    @Override
    public final Random getRandom() {
        return storage.get();
    }
}
