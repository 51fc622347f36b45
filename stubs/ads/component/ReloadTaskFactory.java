// Stand-in for the ad SDK's reload task factory; only what AdComponent calls.
package ads.component;

class ReloadTaskFactory implements Source {
    ReloadTaskFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, int id) {
    }
}
