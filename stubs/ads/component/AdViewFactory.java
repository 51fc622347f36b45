// Stand-in for the ad SDK's ad view factory; only what AdComponent calls.
package ads.component;

class AdViewFactory implements Source {
    AdViewFactory(Object dependency1, Object dependency2) {
    }

    AdViewFactory(Object dependency1, Object dependency2, int id) {
    }
}
