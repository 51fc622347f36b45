// Stand-in for the ad SDK's network module; only what AdComponent calls.
package network;

import ads.component.NetworkStackFactory;

public final class NetworkModule {
    public static final NetworkStackFactory INSTANCE = new NetworkStackFactory();
}
