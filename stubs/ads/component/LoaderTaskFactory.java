// Stand-in for the ad SDK's loader task factory; only what AdComponent calls.
package ads.component;

class LoaderTaskFactory {
    LoaderTaskFactory(Object dependency1, Object dependency2) {
    }
}
