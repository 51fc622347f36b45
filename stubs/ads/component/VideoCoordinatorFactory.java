// Stand-in for the ad SDK's video coordinator factory; only what AdComponent calls.
package ads.component;

class VideoCoordinatorFactory implements Source {
    VideoCoordinatorFactory(Object dependency1, Object dependency2, Object dependency3, int id) {
    }
}
