// Stand-in for the ad SDK's auction request factory; only what AdComponent calls.
package ads.component;

class AuctionRequestFactory {
    AuctionRequestFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5) {
    }
}
