// Stand-in for the ad SDK's session data factory; only what AdComponent calls.
package ads.component;

class SessionDataFactory implements Source {
    SessionDataFactory(Object dependency, int id) {
    }
}
