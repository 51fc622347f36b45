// Stand-in for the ad SDK's reload scheduler factory; only what AdComponent calls.
package ads.component;

class ReloadSchedulerFactory implements Source {
    ReloadSchedulerFactory(Object dependency1, Object dependency2, int id) {
    }
}
