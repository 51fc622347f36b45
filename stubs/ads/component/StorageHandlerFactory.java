// Stand-in for the ad SDK's storage handler factory; only what AdComponent calls.
package ads.component;

class StorageHandlerFactory implements Source {
    StorageHandlerFactory(Object dependency1, Object dependency2, Object dependency3, int id) {
    }
}
