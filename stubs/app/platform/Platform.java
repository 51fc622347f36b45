// Stand-in for the language runtime's platform implementations; only what app.random calls.
package app.platform;

import app.random.IntSource;
import app.random.RandomProvider;

public class Platform {
    public static final Platform current = new Platform();

    public IntSource defaultRandom() {
        return new RandomProvider();
    }
}
