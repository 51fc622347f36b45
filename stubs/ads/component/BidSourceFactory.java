// Stand-in for the ad SDK's bid source factory; only what AdComponent calls.
package ads.component;

class BidSourceFactory implements Source {
    BidSourceFactory(Object dependency1, Object dependency2, int id) {
    }

    @Override
    public Object get() {
        return new ResponseCache();
    }
}
