// Stand-in for the ad SDK's loader context factory; only what AdComponent calls.
package ads.component;

class LoaderContextFactory {
    LoaderContextFactory(Object dependency1, Object dependency2) {
    }
}
