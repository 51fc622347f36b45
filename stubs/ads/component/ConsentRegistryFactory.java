// Stand-in for the ad SDK's consent registry factory; only what AdComponent calls.
package ads.component;

class ConsentRegistryFactory implements Source {
    ConsentRegistryFactory(Object dependency) {
    }
}
