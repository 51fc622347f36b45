// Stand-in for the ad SDK's rewarded ad module; only what AdComponent calls.
package ads.component;

final class RewardedModule {
}
