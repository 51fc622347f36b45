// Stand-in for the ad SDK's url resolver factory; only what AdComponent calls.
package ads.component;

class UrlResolverFactory {
    UrlResolverFactory(Object dependency, int id) {
    }
}
