// Stand-in for the ad SDK's consent config factory; only what AdComponent calls.
package ads.component;

class ConsentConfigFactory implements Source {
    ConsentConfigFactory(Object dependency, int id) {
    }
}
