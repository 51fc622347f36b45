// Stand-in for the ad SDK's context module; only what AdComponent calls.
package ads.component;

final class ContextModule {
}
