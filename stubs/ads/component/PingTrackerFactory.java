// Stand-in for the ad SDK's ping tracker factory; only what AdComponent calls.
package ads.component;

class PingTrackerFactory {
    PingTrackerFactory(Object dependency) {
    }
}
