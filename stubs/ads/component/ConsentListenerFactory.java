// Stand-in for the ad SDK's consent listener factory; only what AdComponent calls.
package ads.component;

class ConsentListenerFactory implements Source {
    ConsentListenerFactory(Object dependency, int id) {
    }
}
