// Stand-in for the asset-pack library's registry of every flag it declares.
package flags;

import java.util.ArrayList;
import java.util.List;

public final class FlagRegistry {
    public static final List all = new ArrayList();
}
