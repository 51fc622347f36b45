// Stand-in for the ad SDK's event sink factory; only what AdComponent calls.
package ads.component;

class EventSinkFactory implements Source {
    EventSinkFactory(Object dependency1, Object dependency2, int id) {
    }
}
