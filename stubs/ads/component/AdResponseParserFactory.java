// Stand-in for the ad SDK's ad response parser factory; only what AdComponent calls.
package ads.component;

class AdResponseParserFactory implements Source {
    AdResponseParserFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5, Object dependency6) {
    }
}
