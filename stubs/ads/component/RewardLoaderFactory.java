// Stand-in for the ad SDK's reward loader factory; only what AdComponent calls.
package ads.component;

class RewardLoaderFactory implements Source {
    RewardLoaderFactory(Object dependency1, Object dependency2, int id) {
    }
}
