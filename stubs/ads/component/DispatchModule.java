// Stand-in for the ad SDK's dispatch module; only what AdComponent calls.
package ads.component;

final class DispatchModule {
    static final Object INSTANCE = new DispatchModule();
}
