// Stand-in for the ad SDK's resource module; only what AdComponent calls.
package ads.component;

final class ResourceModule {
}
