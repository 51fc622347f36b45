// Stand-in for the ad SDK's interstitial ad callback; only what AdComponent calls.
package ads.component;

final class InterstitialCallback {
}
