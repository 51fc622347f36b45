// Stand-in for the ad SDK's asset loader factory; only what AdComponent calls.
package ads.component;

class AssetLoaderFactory implements Source {
    AssetLoaderFactory(Object dependency1, Object dependency2) {
    }

    AssetLoaderFactory(Object dependency1, Object dependency2, int id) {
    }
}
