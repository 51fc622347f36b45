// Stand-in for the ad SDK's impression sink factory; only what AdComponent calls.
package ads.component;

class ImpressionSinkFactory implements Source {
    ImpressionSinkFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, int id) {
    }
}
