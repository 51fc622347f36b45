// Stand-in for the ad SDK's shared source factory; only what AdComponent calls.
package ads.component;

final class SharedSourceFactory implements Source {
}
