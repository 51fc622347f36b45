// Stand-in for the ad SDK's banner ad; only what AdComponent calls.
package ads.component;

final class BannerAd {
    final Object parentComponent;
    final Object component;

    BannerAd(Object parentComponent, Object component, Object resultHandler, Object nonceProvider,
            Object callback) {
        this.parentComponent = parentComponent;
        this.component = component;
    }
}
