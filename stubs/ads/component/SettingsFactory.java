// Stand-in for the ad SDK's settings factory; only what AdComponent calls.
package ads.component;

class SettingsFactory {
    SettingsFactory(Object dependency) {
    }
}
