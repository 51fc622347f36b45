// Stand-in for the ad SDK's json bridge factory; only what AdComponent calls.
package ads.component;

class JsonBridgeFactory implements Source {
    JsonBridgeFactory(Object dependency1, Object dependency2, Object dependency3, int id) {
    }
}
