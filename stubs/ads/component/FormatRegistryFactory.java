// Stand-in for the ad SDK's format registry factory; only what AdComponent calls.
package ads.component;

class FormatRegistryFactory implements Source {
    FormatRegistryFactory(Object dependency1, Object dependency2, Object dependency3,
            Object dependency4, Object dependency5, Object dependency6, Object dependency7,
            Object dependency8, Object dependency9, Object dependency10, Object dependency11,
            Object dependency12, Object dependency13) {
    }

    @Override
    public Object get() {
        return new FormatRegistry();
    }
}
