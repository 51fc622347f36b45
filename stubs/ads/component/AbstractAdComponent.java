// Stand-in for the ad SDK's base of a scoped component; only what AdComponent calls.
package ads.component;

import callback.BannerCallback;

abstract class AbstractAdComponent {
    abstract BannerAd createBannerAd(AdResultHandler resultHandler, NonceProvider nonceProvider,
            BannerCallback callback);

    abstract InterstitialAd createInterstitialAd(AdResultHandler resultHandler,
            NonceProvider nonceProvider, InterstitialCallback callback);

    abstract FormatRegistry getFormatRegistry();

    abstract ResponseCache getResponseCache();
}
