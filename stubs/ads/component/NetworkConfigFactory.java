// Stand-in for the ad SDK's network config factory; only what AdComponent calls.
package ads.component;

class NetworkConfigFactory implements Source {
    NetworkConfigFactory(Object dependency, int id) {
    }
}
