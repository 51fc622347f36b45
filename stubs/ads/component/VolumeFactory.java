// Stand-in for the ad SDK's volume factory; only what AdComponent calls.
package ads.component;

class VolumeFactory {
    VolumeFactory(Object dependency) {
    }
}
