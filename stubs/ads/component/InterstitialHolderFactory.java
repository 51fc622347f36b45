// Stand-in for the ad SDK's interstitial holder factory; only what AdComponent calls.
package ads.component;

class InterstitialHolderFactory {
    InterstitialHolderFactory(Object dependency) {
    }
}
