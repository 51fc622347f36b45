// Stand-in for the ad SDK's idle signal factory; only what AdComponent calls.
package ads.component;

class IdleSignalFactory implements Source {
    IdleSignalFactory(Object dependency, int id) {
    }
}
