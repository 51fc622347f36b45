// Stand-in for the ad SDK's network cache factory; only what AdComponent calls.
package ads.component;

class NetworkCacheFactory {
    NetworkCacheFactory(Object dependency) {
    }
}
