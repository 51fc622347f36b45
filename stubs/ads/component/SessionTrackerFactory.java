// Stand-in for the ad SDK's session tracker factory; only what AdComponent calls.
package ads.component;

class SessionTrackerFactory implements Source {
    SessionTrackerFactory(Object dependency1, Object dependency2) {
    }
}
