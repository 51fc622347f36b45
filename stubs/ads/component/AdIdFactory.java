// Stand-in for the ad SDK's ad id factory; only what AdComponent calls.
package ads.component;

class AdIdFactory implements Source {
    AdIdFactory(Object dependency) {
    }

    AdIdFactory(Object dependency1, Object dependency2) {
    }
}
