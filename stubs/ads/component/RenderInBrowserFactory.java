// Stand-in for the ad SDK's render in browser factory; only what AdComponent calls.
package ads.component;

class RenderInBrowserFactory implements Source {
    RenderInBrowserFactory(Object dependency, int id) {
    }
}
