// Stand-in for the ad SDK's signals factory; only what AdComponent calls.
package signals;

import ads.component.Source;

public final class SignalsFactory implements Source {
    public static final Source INSTANCE = new SignalsFactory();
}
