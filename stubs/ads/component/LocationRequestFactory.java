// Stand-in for the ad SDK's location request factory; only what AdComponent calls.
package ads.component;

class LocationRequestFactory {
    LocationRequestFactory(Object dependency1, Object dependency2) {
    }
}
