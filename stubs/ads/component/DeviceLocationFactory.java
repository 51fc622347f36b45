// Stand-in for the ad SDK's device location factory; only what AdComponent calls.
package ads.component;

class DeviceLocationFactory {
    DeviceLocationFactory(Object dependency, int id) {
    }
}
