// Stand-in for the ad SDK's cache manager factory; only what AdComponent calls.
package ads.component;

class CacheManagerFactory implements Source {
    CacheManagerFactory(Object dependency1, Object dependency2, int id) {
    }
}
