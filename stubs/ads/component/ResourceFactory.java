// Stand-in for the ad SDK's resource factory; only what AdComponent calls.
package ads.component;

class ResourceFactory {
    ResourceFactory(Object dependency) {
    }
}
