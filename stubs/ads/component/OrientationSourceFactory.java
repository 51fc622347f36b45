// Stand-in for the ad SDK's orientation source factory; only what AdComponent calls.
package ads.component;

class OrientationSourceFactory {
}
