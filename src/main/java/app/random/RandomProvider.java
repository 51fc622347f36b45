package app.random;

import java.util.Random;

public final class RandomProvider
    extends RandomSupplier
{
    public final Storage storage = new Storage();

    @Override
    public final Random getRandom() {
        // Whatever storage holds is returned. A non-Random value throws ClassCastException here.
        Object obj = storage.get();
        return (Random) obj;
    }
}
