// Stand-in for the ad SDK's request reader factory; only what AdComponent calls.
package ads.component;

class RequestReaderFactory {
    RequestReaderFactory(Object dependency1, Object dependency2) {
    }
}
