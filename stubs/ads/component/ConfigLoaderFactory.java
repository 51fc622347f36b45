// Stand-in for the ad SDK's config loader factory; only what AdComponent calls.
package ads.component;

class ConfigLoaderFactory implements Source {
    ConfigLoaderFactory(Object dependency1, Object dependency2, int id) {
    }
}
