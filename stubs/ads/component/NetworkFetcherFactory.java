// Stand-in for the ad SDK's network fetcher factory; only what AdComponent calls.
package ads.component;

class NetworkFetcherFactory {
    NetworkFetcherFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5) {
    }
}
