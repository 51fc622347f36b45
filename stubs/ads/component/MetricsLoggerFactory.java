// Stand-in for the ad SDK's metrics logger factory; only what AdComponent calls.
package ads.component;

class MetricsLoggerFactory implements Source {
    MetricsLoggerFactory(Object dependency1, Object dependency2) {
    }

    MetricsLoggerFactory(Object dependency1, Object dependency2, int id) {
    }
}
