// Stand-in for the ad SDK's content url opt out factory; only what AdComponent calls.
package ads.component;

class ContentUrlOptOutFactory implements Source {
    ContentUrlOptOutFactory(Object dependency, int id) {
    }
}
