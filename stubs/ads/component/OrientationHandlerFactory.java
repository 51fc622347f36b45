// Stand-in for the ad SDK's orientation handler factory; only what AdComponent calls.
package ads.component;

class OrientationHandlerFactory implements Source {
    OrientationHandlerFactory(Object dependency, int id) {
    }
}
