// Stand-in for the ad SDK's component updater factory; only what AdComponent calls.
package ads.component;

class ComponentUpdaterFactory {
    ComponentUpdaterFactory(Object dependency) {
    }
}
