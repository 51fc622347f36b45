// Stand-in for the ad SDK's cookie manager factory; only what AdComponent calls.
package ads.component;

class CookieManagerFactory implements Source {
    CookieManagerFactory(Object dependency, int id) {
    }
}
