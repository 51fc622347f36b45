// Stand-in for the ad SDK's data refresher factory; only what AdComponent calls.
package ads.component;

class DataRefresherFactory implements Source {
    DataRefresherFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5, int id) {
    }
}
