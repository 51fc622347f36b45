// Stand-in for the ad SDK's metrics collector factory; only what AdComponent calls.
package ads.component;

class MetricsCollectorFactory implements Source {
    MetricsCollectorFactory(Object dependency1, Object dependency2, int id) {
    }
}
