// Stand-in for the ad SDK's ad loader factory; only what AdComponent calls.
package ads.component;

class AdLoaderFactory implements Source {
    AdLoaderFactory(Object dependency1, Object dependency2, Object dependency3, int id) {
    }
}
