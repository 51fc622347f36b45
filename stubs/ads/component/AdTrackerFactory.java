// Stand-in for the ad SDK's ad tracker factory; only what AdComponent calls.
package ads.component;

class AdTrackerFactory {
    AdTrackerFactory(Object dependency1, Object dependency2, Object dependency3, Object dependency4,
            Object dependency5, Object dependency6, Object dependency7, Object dependency8,
            Object dependency9, Object dependency10) {
    }
}
