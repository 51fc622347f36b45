// Stand-in for the ad SDK's event dispatcher factory; only what AdComponent calls.
package ads.component;

class EventDispatcherFactory implements Source {
    EventDispatcherFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5, int id) {
    }
}
