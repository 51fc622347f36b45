// Stand-in for the ad SDK's bridge timer factory; only what AdComponent calls.
package ads.component;

class BridgeTimerFactory {
    BridgeTimerFactory(Object dependency) {
    }
}
