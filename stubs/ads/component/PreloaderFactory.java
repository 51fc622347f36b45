// Stand-in for the ad SDK's preloader factory; only what AdComponent calls.
package ads.component;

class PreloaderFactory implements Source {
    PreloaderFactory(Object dependency, int id) {
    }
}
