// Stand-in for the ad SDK's client config factory; only what AdComponent calls.
package ads.component;

class ClientConfigFactory implements Source {
    ClientConfigFactory(Object dependency1, Object dependency2, int id) {
    }
}
