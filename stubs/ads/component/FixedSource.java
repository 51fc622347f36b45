// Stand-in for the ad SDK's source of a fixed value; only what AdComponent calls.
package ads.component;

import java.util.Objects;

final class FixedSource {
    private final Object value;

    private FixedSource(Object value) {
        this.value = value;
    }

    static FixedSource of(Object value) {
        return new FixedSource(Objects.requireNonNull(value));
    }

    static FixedSource ofNullable(Object value) {
        return new FixedSource(value);
    }
}
