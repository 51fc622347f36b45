// Stand-in for the ad SDK's adapter registry map factory; only what AdComponent calls.
package ads.component;

class AdapterRegistryMapFactory implements Source {
    AdapterRegistryMapFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5) {
    }
}
