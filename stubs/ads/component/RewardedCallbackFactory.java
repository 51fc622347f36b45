// Stand-in for the ad SDK's rewarded callback factory; only what AdComponent calls.
package ads.component;

class RewardedCallbackFactory implements Source {
    RewardedCallbackFactory(Object dependency1, Object dependency2, int id) {
    }
}
