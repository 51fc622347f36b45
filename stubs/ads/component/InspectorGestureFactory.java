// Stand-in for the ad SDK's inspector gesture factory; only what AdComponent calls.
package ads.component;

class InspectorGestureFactory implements Source {
    InspectorGestureFactory(Object dependency, int id) {
    }
}
