// Stand-in for the ad SDK's nonce factory; only what AdComponent calls.
package ads.component;

class NonceFactory {
    NonceFactory(Object dependency) {
    }
}
