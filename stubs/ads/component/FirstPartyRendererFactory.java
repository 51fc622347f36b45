// Stand-in for the ad SDK's first party renderer factory; only what AdComponent calls.
package ads.component;

class FirstPartyRendererFactory implements Source {
    FirstPartyRendererFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4) {
    }
}
