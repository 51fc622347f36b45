// Stand-in for the ad SDK's media coordinator factory; only what AdComponent calls.
package ads.component;

class MediaCoordinatorFactory implements Source {
    MediaCoordinatorFactory(Object dependency1, Object dependency2, Object dependency3) {
    }
}
