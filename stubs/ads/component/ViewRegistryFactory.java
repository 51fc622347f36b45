// Stand-in for the ad SDK's view registry factory; only what AdComponent calls.
package ads.component;

class ViewRegistryFactory implements Source {
    ViewRegistryFactory(Object dependency1, Object dependency2, int id) {
    }
}
