// Stand-in for the ad SDK's template store factory; only what AdComponent calls.
package ads.component;

class TemplateStoreFactory {
    TemplateStoreFactory(Object dependency) {
    }
}
