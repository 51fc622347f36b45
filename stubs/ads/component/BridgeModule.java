// Stand-in for the ad SDK's bridge module; only what AdComponent calls.
package ads.component;

final class BridgeModule {
}
