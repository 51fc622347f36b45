// Stand-in for the ad SDK's zone checker; only what AdComponent calls.
package ads.component;

final class ZoneChecker {
}
