// Stand-in for the asset-pack library's storage cleaner: deletes a folder tree.
package assetpacks;

import java.io.File;

public final class StorageCleaner {
    public static boolean clear(File file) {
        File[] children = file.listFiles();
        boolean deleted = true;
        if (children != null) {
            for (File child : children) {
                deleted &= clear(child);
            }
        }
        return file.delete() && deleted;
    }
}
