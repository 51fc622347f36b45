// Stand-in for the ad SDK's cookie store factory; only what AdComponent calls.
package ads.component;

class CookieStoreFactory implements Source {
    CookieStoreFactory(Object dependency1, Object dependency2) {
    }
}
