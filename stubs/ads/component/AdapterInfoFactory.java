// Stand-in for the ad SDK's adapter info factory; only what AdComponent calls.
package ads.component;

class AdapterInfoFactory {
    AdapterInfoFactory(Object dependency, int id) {
    }
}
