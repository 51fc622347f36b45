// Stand-in for the ad SDK's id generator factory; only what AdComponent calls.
package ads.component;

final class IdGeneratorFactory implements Source {
    static final Source INSTANCE = new IdGeneratorFactory();
}
