// Stand-in for the ad SDK's idle monitor factory; only what AdComponent calls.
package ads.component;

class IdleMonitorFactory implements Source {
    IdleMonitorFactory(Object dependency, int id) {
    }
}
