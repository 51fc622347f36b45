// Stand-in for the ad SDK's signal collector factory; only what AdComponent calls.
package ads.component;

class SignalCollectorFactory {
    SignalCollectorFactory(Object dependency) {
    }
}
