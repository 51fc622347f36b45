// Stand-in for the ad SDK's renderer registry factory; only what AdComponent calls.
package ads.component;

class RendererRegistryFactory implements Source {
    RendererRegistryFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5, Object dependency6) {
    }
}
