// Stand-in for the ad SDK's cached client factory; only what AdComponent calls.
package ads.component;

class CachedClientFactory {
    CachedClientFactory(Object dependency1, Object dependency2) {
    }
}
