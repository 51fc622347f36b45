// Stand-in for the ad SDK's timeout tracker factory; only what AdComponent calls.
package ads.component;

class TimeoutTrackerFactory {
    TimeoutTrackerFactory(Object dependency) {
    }
}
