// Stand-in for the ad SDK's measurement npa factory; only what AdComponent calls.
package ads.component;

class MeasurementNpaFactory implements Source {
    MeasurementNpaFactory(Object dependency, int id) {
    }
}
