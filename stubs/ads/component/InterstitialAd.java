// Stand-in for the ad SDK's interstitial ad; only what AdComponent calls.
package ads.component;

final class InterstitialAd {
    final Object parentComponent;
    final Object component;

    InterstitialAd(Object parentComponent, Object component, Object resultHandler, Object nonceProvider,
            Object callback) {
        this.parentComponent = parentComponent;
        this.component = component;
    }
}
