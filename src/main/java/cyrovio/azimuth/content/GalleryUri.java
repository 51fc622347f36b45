/*
 * Parses a content or tvrecommendation URI of this app's search authority into a gallery, an item
 * key and a type of screenshot or launch, and resolves the key to an ImageFile lazily. The
 * constructor stores the index sentinel -2. The first call to getItem, resolveItem, isLaunch(true)
 * or isScreenshot(true) replaces it with the resolved position or -1, and later calls reuse that
 * result. A null URI yields an empty instance with index -1.
 */
package cyrovio.azimuth.content;

import android.net.Uri;

import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import app.emulation.EmulatorException;

import app.launch.ImageFile;

public final class GalleryUri {
    public final Gallery gallery;
    public final String itemKey;
    public final String type;
    public final String title;
    public final String description;

    public ImageFile item;
    /**
     * -1 means no URI or no item found, and -2 means parsed but not yet resolved. Any other value
     * is a position in the gallery's item list.
     */
    public int index = -1;

    public GalleryUri(Uri uri) throws MalformedURLException {
        if (uri != null) {
            List<String> segments = uri.getPathSegments();
            // The type is read before the scheme is checked; a uri with no path has none.
            this.type = segments.isEmpty() ? null : segments.get(0);

            String scheme = uri.getScheme();
            // Accepts only the app's authority, at least three path segments, and a first segment
            // naming a screenshot or a launch. Anything else, including the right authority with
            // fewer segments, is rejected as an unknown scheme.
            if ( ("content".equals(scheme) || "tvrecommendation".equals(scheme))
                    && SearchProvider.URI_AUTHORITY.equals(uri.getAuthority()) && segments.size() >= 3
                    && (SearchProvider.URI_PATH_SCREENSHOT.equals(type) || SearchProvider.URI_PATH_LAUNCH.equals(type))) {
                // <type>/<gallery name>/<item key, or '#' and the item's ordinal number>
                Gallery gallery = Gallery.findByName(segments.get(1));
                String itemKey = segments.get(2);

                this.title = uri.getQueryParameter("title");
                this.description = uri.getQueryParameter("description");
                this.gallery = gallery;
                this.itemKey = itemKey;
                this.index = -2;
            }
            else {
                throw new MalformedURLException("Unknown scheme for URI: " + uri);
            }

            // Also rejects a gallery name that findByName does not match.
            if (gallery == null || itemKey == null) {
                throw new MalformedURLException("Could not parse SearchProvider URI: " + uri);
            }
        }
        else {
            this.type = null;
            this.gallery = null;
            this.itemKey = null;
            this.title = null;
            this.description = null;
            this.index = -1;
        }
    }

    @WorkerThread
    public final synchronized ImageFile getItem() {
        // Under the lock, so a second caller waits for the item that the first one resolves.
        if (index == -2) {
            resolveItem();
        }

        return item;
    }

    @WorkerThread
    public final synchronized int resolveItem() {
        if (index == -2) {
            // Resets to -1 before the lookup, so a failed or missing lookup leaves -1 and is never
            // retried.
            index = -1;
            item = null;

            try {
                List<ImageFile> items = gallery.getItems();

                // A key such as "#3" is taken directly as ordinal 3. Any other key is compared
                // against each item's id, and the first match wins.
                if (itemKey.charAt(0) == SearchProvider.URI_KEY_PREFIX_ORDINAL) {
                    index = Integer.parseInt(itemKey.substring(1));
                }
                else {
                    synchronized (gallery.lock) {
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getId().equals(itemKey)) {
                                index = i;
                                break;
                            }
                        }
                    }
                }

                // An ordinal outside the list, such as "#12" in a list of 10, gives a null item.
                item = index >= 0 && index < items.size() ? items.get(index) : null;
            } catch (Exception e) {
                // Gallery and emulator failures are swallowed, leaving item null and index -1.
                // Every other exception propagates.
                if (!(e instanceof Gallery.GalleryException) && !(e instanceof EmulatorException)) throw e;
            }
        }

        return index;
    }

    @WorkerThread
    public final boolean isLaunch(boolean checked) throws IOException {
        boolean isEqual = SearchProvider.URI_PATH_LAUNCH.equals(type);

        // With checked set, a launch URI whose item cannot be resolved raises IOException.
        // Unchecked callers such as getType only compare the type and trigger no gallery load.
        if (checked && isEqual && resolveItem() == -1) {
            throw new IOException("Could not find game to launch: " + itemKey + " of " + gallery);
        }

        return isEqual;
    }

    @WorkerThread
    public final boolean isScreenshot(boolean checked) throws IOException {
        boolean isEqual = SearchProvider.URI_PATH_SCREENSHOT.equals(type);

        // Same check as isLaunch, applied to screenshot URIs.
        if (checked && isEqual && resolveItem() == -1) {
            throw new IOException("Could not find screenshot: " + itemKey + " of " + gallery);
        }

        return isEqual;
    }
}
