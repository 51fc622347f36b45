// Stand-in for the ad SDK's format registry; only what AdComponent calls.
package ads.component;

final class FormatRegistry {
}
