// Stand-in for the ad SDK's http client factory; only what AdComponent calls.
package ads.component;

class HttpClientFactory {
    HttpClientFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5) {
    }
}
