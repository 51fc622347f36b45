// Stand-in for the ad SDK's idle module; only what AdComponent calls.
package ads.component;

final class IdleModule {
    static final Source INSTANCE = new Source() {
    };
}
