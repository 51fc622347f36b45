// Stand-in for the ad SDK's ad event subscriber factory; only what AdComponent calls.
package ads.component;

class AdEventSubscriberFactory implements Source {
    AdEventSubscriberFactory(Object dependency1, Object dependency2, int id) {
    }
}
