// Stand-in for the ad SDK's cookie setter factory; only what AdComponent calls.
package ads.component;

class CookieSetterFactory implements Source {
    CookieSetterFactory(Object dependency, int id) {
    }
}
