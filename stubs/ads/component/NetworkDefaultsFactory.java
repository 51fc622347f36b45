// Stand-in for the ad SDK's network defaults factory; only what AdComponent calls.
package ads.component;

class NetworkDefaultsFactory {
    NetworkDefaultsFactory(Object dependency) {
    }
}
