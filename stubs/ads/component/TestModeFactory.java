// Stand-in for the ad SDK's test mode factory; only what AdComponent calls.
package ads.component;

class TestModeFactory implements Source {
    TestModeFactory(Object dependency, int id) {
    }
}
