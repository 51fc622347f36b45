// Stand-in for the ad SDK's lifecycle monitor factory; only what AdComponent calls.
package ads.component;

class LifecycleMonitorFactory implements Source {
    LifecycleMonitorFactory(Object dependency, int id) {
    }
}
