// Stand-in for the ad SDK's ping sender factory; only what AdComponent calls.
package ads.component;

class PingSenderFactory implements Source {
    PingSenderFactory(Object dependency) {
    }

    PingSenderFactory(Object dependency, int id) {
    }
}
