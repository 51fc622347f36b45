// Stand-in for the ad SDK's banner renderer factory; only what AdComponent calls.
package ads.component;

class BannerRendererFactory implements Source {
    BannerRendererFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5) {
    }
}
