// Stand-in for the ad SDK's nonce provider; only what AdComponent calls.
package ads.component;

final class NonceProvider {
}
