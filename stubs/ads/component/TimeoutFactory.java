// Stand-in for the ad SDK's network timeout factory; only what AdComponent calls.
package ads.component;

final class TimeoutFactory {
}
