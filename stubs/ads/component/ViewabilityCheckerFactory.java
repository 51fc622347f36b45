// Stand-in for the ad SDK's viewability checker factory; only what AdComponent calls.
package ads.component;

class ViewabilityCheckerFactory implements Source {
    ViewabilityCheckerFactory(Object dependency1, Object dependency2, int id) {
    }
}
