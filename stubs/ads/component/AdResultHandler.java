// Stand-in for the ad SDK's handler of an ad's result; only what AdComponent calls.
package ads.component;

final class AdResultHandler {
}
