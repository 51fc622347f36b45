// Stand-in for the ad SDK's clock factory; only what AdComponent calls.
package ads.component;

final class ClockFactory implements Source {
    static final Source INSTANCE = new ClockFactory();
}
