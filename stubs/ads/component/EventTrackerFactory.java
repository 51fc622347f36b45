// Stand-in for the ad SDK's event tracker factory; only what AdComponent calls.
package ads.component;

class EventTrackerFactory {
    EventTrackerFactory(Object dependency1, Object dependency2) {
    }
}
