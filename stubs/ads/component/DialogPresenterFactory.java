// Stand-in for the ad SDK's dialog presenter factory; only what AdComponent calls.
package ads.component;

class DialogPresenterFactory {
    DialogPresenterFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4) {
    }
}
