// Stand-in for the ad SDK's network context factory; only what AdComponent calls.
package ads.component;

class NetworkContextFactory {
    NetworkContextFactory(Object dependency) {
    }
}
