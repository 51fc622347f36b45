// Stand-in for the ad SDK's app state factory; only what AdComponent calls.
package ads.component;

class AppStateFactory {
    AppStateFactory(Object dependency) {
    }
}
