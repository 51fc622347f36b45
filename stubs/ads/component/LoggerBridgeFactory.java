// Stand-in for the ad SDK's logger bridge factory; only what AdComponent calls.
package ads.component;

class LoggerBridgeFactory {
    LoggerBridgeFactory(Object dependency, int id) {
    }
}
