// Stand-in for the ad SDK's consent tracker factory; only what AdComponent calls.
package ads.component;

class ConsentTrackerFactory implements Source {
    ConsentTrackerFactory(Object dependency) {
    }
}
