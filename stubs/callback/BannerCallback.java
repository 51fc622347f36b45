// Stand-in for the ad SDK's banner ad callback; only what AdComponent calls.
package callback;

public final class BannerCallback {
}
