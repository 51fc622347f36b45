// Stand-in for the ad SDK's loader factory; only what AdComponent calls.
package ads.component;

class LoaderFactory {
    LoaderFactory(Object dependency) {
    }
}
