// Stand-in for the ad SDK's session id source factory; only what AdComponent calls.
package ads.component;

class SessionIdSourceFactory implements Source {
    SessionIdSourceFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, int id) {
    }
}
