// Stand-in for the ad SDK's tracking signals factory; only what AdComponent calls.
package ads.component;

class TrackingSignalsFactory implements Source {
    TrackingSignalsFactory(Object dependency1, Object dependency2, Object dependency3, int id) {
    }
}
