// Stand-in for the ad SDK's request preprocessor factory; only what AdComponent calls.
package ads.component;

class RequestPreprocessorFactory {
    RequestPreprocessorFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4) {
    }
}
