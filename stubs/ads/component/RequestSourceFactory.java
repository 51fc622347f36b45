// Stand-in for the ad SDK's request source factory; only what AdComponent calls.
package ads.component;

class RequestSourceFactory implements Source {
    RequestSourceFactory(Object dependency1, Object dependency2, int id) {
    }
}
