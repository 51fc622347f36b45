// Stand-in for the ad SDK's interstitial loader factory; only what AdComponent calls.
package ads.component;

class InterstitialLoaderFactory implements Source {
    InterstitialLoaderFactory(Object dependency1, Object dependency2) {
    }

    InterstitialLoaderFactory(Object dependency1, Object dependency2, Object dependency3, int id) {
    }
}
