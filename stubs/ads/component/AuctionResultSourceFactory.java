// Stand-in for the ad SDK's auction result source factory; only what AdComponent calls.
package ads.component;

class AuctionResultSourceFactory implements Source {
    AuctionResultSourceFactory(Object dependency, int id) {
    }
}
