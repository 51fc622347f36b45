// Stand-in for the ad SDK's consent check factory; only what AdComponent calls.
package ads.component;

class ConsentCheckFactory {
    ConsentCheckFactory(Object dependency1, Object dependency2) {
    }
}
