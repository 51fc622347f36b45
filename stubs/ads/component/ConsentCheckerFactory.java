// Stand-in for the ad SDK's consent checker factory; only what AdComponent calls.
package ads.component;

class ConsentCheckerFactory implements Source {
    ConsentCheckerFactory(Object dependency1, Object dependency2, int id) {
    }
}
