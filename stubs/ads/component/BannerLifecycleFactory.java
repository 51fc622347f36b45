// Stand-in for the ad SDK's banner lifecycle factory; only what AdComponent calls.
package ads.component;

class BannerLifecycleFactory implements Source {
    BannerLifecycleFactory(Object dependency1, Object dependency2, Object dependency3) {
    }
}
