// Stand-in for the ad SDK's file store factory; only what AdComponent calls.
package ads.component;

class FileStoreFactory implements Source {
    FileStoreFactory(Object dependency, int id) {
    }
}
