// Stand-in for the ad SDK's sdk info source factory; only what AdComponent calls.
package ads.component;

class SdkInfoSourceFactory implements Source {
    SdkInfoSourceFactory(Object dependency1, Object dependency2, Object dependency3, int id) {
    }
}
