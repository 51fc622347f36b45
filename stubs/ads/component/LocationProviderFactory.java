// Stand-in for the ad SDK's location provider factory; only what AdComponent calls.
package ads.component;

class LocationProviderFactory {
    LocationProviderFactory(Object dependency1, Object dependency2) {
    }
}
