// Stand-in for the ad SDK's web view loader factory; only what AdComponent calls.
package ads.component;

class WebViewLoaderFactory implements Source {
    WebViewLoaderFactory(Object dependency1, Object dependency2, int id) {
    }
}
