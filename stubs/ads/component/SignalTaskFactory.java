// Stand-in for the ad SDK's signal task factory; only what AdComponent calls.
package ads.component;

class SignalTaskFactory {
    SignalTaskFactory(Object dependency1, Object dependency2) {
    }
}
