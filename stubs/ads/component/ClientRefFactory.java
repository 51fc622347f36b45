// Stand-in for the ad SDK's client ref factory; only what AdComponent calls.
package ads.component;

class ClientRefFactory {
    ClientRefFactory(Object dependency) {
    }
}
