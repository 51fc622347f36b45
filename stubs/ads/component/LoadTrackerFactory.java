// Stand-in for the ad SDK's load tracker factory; only what AdComponent calls.
package ads.component;

class LoadTrackerFactory implements Source {
    LoadTrackerFactory(Object dependency, int id) {
    }
}
