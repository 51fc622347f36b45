// Stand-in for the ad SDK's channel map factory; only what AdComponent calls.
package ads.component;

class ChannelMapFactory {
    ChannelMapFactory(Object dependency1, Object dependency2) {
    }
}
