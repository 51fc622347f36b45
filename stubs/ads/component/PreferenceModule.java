// Stand-in for the ad SDK's preference module; only what AdComponent calls.
package ads.component;

final class PreferenceModule {
}
