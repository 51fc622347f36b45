// Stand-in for the ad SDK's location reader factory; only what AdComponent calls.
package ads.component;

class LocationReaderFactory {
    LocationReaderFactory(Object dependency) {
    }
}
