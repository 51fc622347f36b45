// Stand-in for the ad SDK's settings sync factory; only what AdComponent calls.
package ads.component;

class SettingsSyncFactory implements Source {
    SettingsSyncFactory(Object dependency1, Object dependency2, int id) {
    }
}
