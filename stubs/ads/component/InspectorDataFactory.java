// Stand-in for the ad SDK's inspector data factory; only what AdComponent calls.
package ads.component;

class InspectorDataFactory implements Source {
    InspectorDataFactory(Object dependency, int id) {
    }
}
