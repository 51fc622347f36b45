// Stand-in for the ad SDK's pool module; only what AdComponent calls.
package ads.component;

final class PoolModule {
    static final SharedPoolFactory INSTANCE = new SharedPoolFactory();
}
