// Stand-in for the ad SDK's banner session factory; only what AdComponent calls.
package ads.component;

class BannerSessionFactory {
    BannerSessionFactory(Object dependency) {
    }
}
