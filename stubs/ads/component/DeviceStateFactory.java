// Stand-in for the ad SDK's device state factory; only what AdComponent calls.
package ads.component;

class DeviceStateFactory {
    DeviceStateFactory(Object dependency) {
    }
}
