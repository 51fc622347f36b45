// Stand-in for the ad SDK's banner loader factory; only what AdComponent calls.
package ads.component;

class BannerLoaderFactory implements Source {
    BannerLoaderFactory(Object dependency1, Object dependency2, int id) {
    }
}
