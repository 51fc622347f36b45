// Stand-in for the ad SDK's banner delivery factory; only what AdComponent calls.
package ads.component;

class BannerDeliveryFactory implements Source {
    BannerDeliveryFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5, Object dependency6, Object dependency7) {
    }
}
