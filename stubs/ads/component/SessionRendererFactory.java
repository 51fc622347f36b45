// Stand-in for the ad SDK's session renderer factory; only what AdComponent calls.
package ads.component;

class SessionRendererFactory {
    SessionRendererFactory(Object dependency) {
    }
}
