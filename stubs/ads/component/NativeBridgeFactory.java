// Stand-in for the ad SDK's native bridge factory; only what AdComponent calls.
package ads.component;

class NativeBridgeFactory {
    NativeBridgeFactory(Object dependency1, Object dependency2) {
    }
}
