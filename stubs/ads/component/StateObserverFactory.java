// Stand-in for the ad SDK's state observer factory; only what AdComponent calls.
package ads.component;

class StateObserverFactory implements Source {
    StateObserverFactory(Object dependency) {
    }
}
