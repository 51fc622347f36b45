// Stand-in for the ad SDK's channel keys; only what AdComponent calls.
package ads.component;

enum ChannelType {
    SIGNALS,
    RENDERER
}
