// Stand-in for the ad SDK's click tracker factory; only what AdComponent calls.
package ads.component;

class ClickTrackerFactory implements Source {
    ClickTrackerFactory(Object dependency1, Object dependency2, Object dependency3) {
    }
}
