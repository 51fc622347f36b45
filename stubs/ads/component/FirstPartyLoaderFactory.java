// Stand-in for the ad SDK's first party loader factory; only what AdComponent calls.
package ads.component;

class FirstPartyLoaderFactory {
    FirstPartyLoaderFactory(Object dependency1, Object dependency2) {
    }
}
