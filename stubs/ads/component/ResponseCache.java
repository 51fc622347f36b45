// Stand-in for the ad SDK's response cache; only what AdComponent calls.
package ads.component;

final class ResponseCache {
}
