// Stand-in for the ad SDK's translations factory; only what AdComponent calls.
package ads.component;

class TranslationsFactory {
    TranslationsFactory(Object dependency) {
    }
}
