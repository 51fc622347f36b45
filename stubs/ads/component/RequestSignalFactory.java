// Stand-in for the ad SDK's request signal factory; only what AdComponent calls.
package ads.component;

class RequestSignalFactory implements Source {
    RequestSignalFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5) {
    }
}
