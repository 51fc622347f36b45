// Stand-in for the ad SDK's config sync factory; only what AdComponent calls.
package ads.component;

class ConfigSyncFactory {
    ConfigSyncFactory(Object dependency, int id) {
    }
}
