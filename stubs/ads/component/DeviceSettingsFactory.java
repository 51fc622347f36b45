// Stand-in for the ad SDK's device settings factory; only what AdComponent calls.
package ads.component;

class DeviceSettingsFactory {
    DeviceSettingsFactory(Object dependency, int id) {
    }
}
