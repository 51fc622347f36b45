// Stand-in for the ad SDK's file store module; only what AdComponent calls.
package locator;

import ads.component.Source;

public final class FileStoreModule {
    public static final Source sharedSource = new Source() {
    };
}
