// Stand-in for the ad SDK's web view pool factory; only what AdComponent calls.
package ads.component;

class WebViewPoolFactory implements Source {
    WebViewPoolFactory(Object dependency1, Object dependency2, int id) {
    }
}
