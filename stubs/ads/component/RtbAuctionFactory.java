// Stand-in for the ad SDK's rtb auction factory; only what AdComponent calls.
package ads.component;

class RtbAuctionFactory implements Source {
    RtbAuctionFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5, Object dependency6, Object dependency7,
            Object dependency8, Object dependency9) {
    }
}
