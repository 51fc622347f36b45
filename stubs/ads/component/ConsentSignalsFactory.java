// Stand-in for the ad SDK's consent signals factory; only what AdComponent calls.
package ads.component;

class ConsentSignalsFactory implements Source {
    ConsentSignalsFactory(Object dependency1, Object dependency2, int id) {
    }
}
