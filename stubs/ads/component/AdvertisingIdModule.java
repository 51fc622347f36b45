// Stand-in for the ad SDK's advertising id module; only what AdComponent calls.
package ads.component;

final class AdvertisingIdModule {
}
