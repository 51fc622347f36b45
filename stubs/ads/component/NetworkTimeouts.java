// Stand-in for the ad SDK's network timeouts; only what AdComponent calls.
package ads.component;

final class NetworkTimeouts {
    static final TimeoutFactory INSTANCE = new TimeoutFactory();
}
