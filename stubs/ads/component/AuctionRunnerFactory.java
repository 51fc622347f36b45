// Stand-in for the ad SDK's auction runner factory; only what AdComponent calls.
package ads.component;

class AuctionRunnerFactory implements Source {
    AuctionRunnerFactory(Object dependency1, Object dependency2, int id) {
    }
}
