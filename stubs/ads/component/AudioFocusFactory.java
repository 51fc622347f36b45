// Stand-in for the ad SDK's audio focus factory; only what AdComponent calls.
package ads.component;

class AudioFocusFactory {
    AudioFocusFactory(Object dependency) {
    }
}
