// Stand-in for the ad SDK's network monitor factory; only what AdComponent calls.
package ads.component;

class NetworkMonitorFactory {
    NetworkMonitorFactory(Object dependency, int id) {
    }
}
