// Stand-in for the ad SDK's banner state factory; only what AdComponent calls.
package ads.component;

class BannerStateFactory {
    BannerStateFactory(Object dependency, int id) {
    }
}
