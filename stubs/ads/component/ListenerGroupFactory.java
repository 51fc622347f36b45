// Stand-in for the ad SDK's listener group factory; only what AdComponent calls.
package ads.component;

class ListenerGroupFactory {
    ListenerGroupFactory(Object dependency) {
    }
}
