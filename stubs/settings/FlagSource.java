// Stand-in for the asset-pack library's source of a long flag: the value set, else its default.
package settings;

import flags.FlagRegistry;

public final class FlagSource {
    public static final FlagSource INSTANCE = new FlagSource(0L);

    public final long defaultValue;
    public volatile Long value;

    public FlagSource(long defaultValue) {
        this.defaultValue = defaultValue;
        FlagRegistry.all.add(this);
    }

    public Long get() {
        Long current = value;
        return current != null ? current : defaultValue;
    }
}
