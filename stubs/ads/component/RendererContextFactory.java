// Stand-in for the ad SDK's renderer context factory; only what AdComponent calls.
package ads.component;

class RendererContextFactory {
    RendererContextFactory(Object dependency1, Object dependency2, Object dependency3, int id) {
    }
}
