// Stand-in for the ad SDK's inspector link factory; only what AdComponent calls.
package ads.component;

class InspectorLinkFactory implements Source {
    InspectorLinkFactory(Object dependency1, Object dependency2, int id) {
    }
}
