// Stand-in for the ad SDK's publisher settings factory; only what AdComponent calls.
package ads.component;

class PublisherSettingsFactory implements Source {
    PublisherSettingsFactory(Object dependency1, Object dependency2, int id) {
    }
}
