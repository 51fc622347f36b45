// Stand-in for the ad SDK's consent source factory; only what AdComponent calls.
package ads.component;

class ConsentSourceFactory implements Source {
    ConsentSourceFactory(Object dependency, int id) {
    }
}
