// Stand-in for the ad SDK's request tracker factory; only what AdComponent calls.
package ads.component;

class RequestTrackerFactory {
    RequestTrackerFactory(Object dependency1, Object dependency2, int id) {
    }
}
