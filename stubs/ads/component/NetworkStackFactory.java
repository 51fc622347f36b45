// Stand-in for the ad SDK's network stack factory; only what AdComponent calls.
package ads.component;

public final class NetworkStackFactory {
}
