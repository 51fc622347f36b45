// Stand-in for the ad SDK's third party renderer factory; only what AdComponent calls.
package ads.component;

class ThirdPartyRendererFactory implements Source {
    ThirdPartyRendererFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4) {
    }
}
