// Stand-in for the ad SDK's media downloader factory; only what AdComponent calls.
package ads.component;

class MediaDownloaderFactory implements Source {
    MediaDownloaderFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, int id) {
    }
}
