// Stand-in for the ad SDK's consent module; only what AdComponent calls.
package ads.component;

final class ConsentModule {
    static final SharedSourceFactory defaultSource = new SharedSourceFactory();
    static final Source timerSource = new Source() {
    };
}
