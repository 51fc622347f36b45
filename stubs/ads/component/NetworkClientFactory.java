// Stand-in for the ad SDK's network client factory; only what AdComponent calls.
package ads.component;

class NetworkClientFactory implements Source {
    NetworkClientFactory(Object dependency1, Object dependency2) {
    }

    NetworkClientFactory(Object dependency1, Object dependency2, Object dependency3) {
    }
}
