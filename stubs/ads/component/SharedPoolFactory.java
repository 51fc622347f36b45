// Stand-in for the ad SDK's shared pool factory; only what AdComponent calls.
package ads.component;

final class SharedPoolFactory {
}
