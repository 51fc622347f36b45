// Stand-in for the ad SDK's registry; only what AdComponent calls.
package ads.component;

final class SdkRegistry {
}
