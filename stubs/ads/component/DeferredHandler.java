// Stand-in for the ad SDK's deferred handler; only what AdComponent calls.
package ads.component;

final class DeferredHandler {
}
