// Stand-in for the ad SDK's bridge logger factory; only what AdComponent calls.
package ads.component;

class BridgeLoggerFactory {
    BridgeLoggerFactory(Object dependency) {
    }
}
