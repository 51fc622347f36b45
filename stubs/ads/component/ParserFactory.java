// Stand-in for the ad SDK's parser factory; only what AdComponent calls.
package ads.component;

class ParserFactory {
    ParserFactory(Object dependency1, Object dependency2) {
    }
}
