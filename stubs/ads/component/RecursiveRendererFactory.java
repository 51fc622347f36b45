// Stand-in for the ad SDK's recursive renderer factory; only what AdComponent calls.
package ads.component;

class RecursiveRendererFactory implements Source {
    RecursiveRendererFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5, Object dependency6, int id) {
    }
}
