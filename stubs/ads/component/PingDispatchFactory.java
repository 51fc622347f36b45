// Stand-in for the ad SDK's ping dispatch factory; only what AdComponent calls.
package ads.component;

class PingDispatchFactory implements Source {
    PingDispatchFactory(Object dependency1, Object dependency2, Object dependency3, int id) {
    }
}
