// Stand-in for the ad SDK's network task factory; only what AdComponent calls.
package ads.component;

class NetworkTaskFactory implements Source {
    NetworkTaskFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5, Object dependency6, Object dependency7,
            int id) {
    }
}
