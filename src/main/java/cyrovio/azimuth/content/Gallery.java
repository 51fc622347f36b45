/*
 * Defines the abstract gallery of ImageFile items that the app lists, searches and opens, plus
 * static helpers that find and cache gallery instances. Concrete galleries are not built here:
 * galleryLoader resolves an implementation class through SubscriptionManager, choosing between two
 * variants. The static getters for the disk case, favorites and recycle bin call getAllGalleries
 * first and then ask the loader for a named gallery, all under the Gallery class lock. A shared
 * static items array backs containsItem and getPlaceholderName. ImageData and GalleryException
 * carry image bytes and tagged errors between galleries and their callers.
 */
package cyrovio.azimuth.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cyrovio.azimuth.App;
import cyrovio.azimuth.R;

import common.Host;

import app.emulation.SubscriptionManager;

import app.launch.EventBus;
import app.launch.ImageFile;

public abstract class Gallery {
    public static final Logger logger = TelemetryLoggerManager.getLogger();

    /**
     * Shared static item array. containsItem tests membership by reference against it, and
     * getPlaceholderName reads the disk list of entry 0 and the cassette list of entry 1.
     */
    public static ImageFile[] items = null;
    public static Object index = null;
    public static boolean indexLoaded = false;
    public static boolean itemsLoaded = false;
    /**
     * Class resolver for the gallery implementation. Both hooks log an exception and return null
     * when SubscriptionManager has no instance yet, so resolution depends on that manager having
     * been set up first.
     */
    public static final EventBus<Gallery> galleryLoader = new EventBus<Gallery>() {
        @Nullable @Override public final Class<Gallery> proClass() {
            SubscriptionManager instance = SubscriptionManager.instance;
            if (instance == null) {
                EventBus.LOGGER.e(new Exception("No SubscriptionHandler instance"));
                return null;
            }
            return (Class<Gallery>) instance.loadClass("cyrovio.iab.pro.content.Gallery");
        }
        @Nullable @Override public final Class<Gallery> defaultClass() {
            SubscriptionManager instance = SubscriptionManager.instance;
            if (instance == null) {
                EventBus.LOGGER.e(new Exception("No SubscriptionHandler instance"));
                return null;
            }
            return (Class<Gallery>) instance.loadClass("cyrovio.iab.free.content.Gallery");
        }
    };

    /*
     * Cached loading of most used galleries
     */
    public static Gallery[] galleries = null;
    public static Gallery favorites = null;
    public static Gallery diskCase = null;
    public static Gallery recycleBin = null;
    /**
     * The disk case and recycle bin use these flags, not a null check, to mark that they have been
     * looked up, so a null lookup result stays cached. Favorites has no flag and retries its
     * lookup while it stays null.
     */
    public static boolean diskCaseInitialized = false;
    public static boolean recycleBinInitialized = false;

    /**
     * Per-gallery monitor. GalleryUri.resolveItem holds it while scanning the list returned by
     * getItems.
     */
    public final Object lock = new Object();

    /**
     * Builds a new item and appends a 13-character stamp to the given title: two digits each of
     * year, month and day, an underscore, then two digits each of hour, minute and second. Items
     * created in different seconds therefore get different titles.
     */
    @NonNull
    public static ImageFile createItem(String title, String imageName, boolean isDiskCase) {
        // The image name fills the disk slot for a disk case and the tape slot otherwise. The
        // ordinal is -1.
        ImageFile item = new ImageFile(-1, title, null, isDiskCase ? "+artwork/disk.png" : "+artwork/tape.png", isDiskCase ? imageName : null, isDiskCase ? null : imageName);

        // Locale.US keeps the stamp in ASCII digits whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US);
        item.title += format.format(new Date());

        return item;
    }

    @UiThread public abstract void showOptions(FragmentActivity activity, Host host);
    @UiThread public abstract void showItemOptions(FragmentActivity activity, ImageFile item, Host host);
    public abstract int indexOfItem(ImageFile item);
    @UiThread public abstract void showItemDetails(FragmentActivity activity, ImageFile item, Host host);

    public abstract int addItem(ImageFile item, boolean aliased);

    @Nullable @WorkerThread public abstract Uri getUri(@Nullable ImageFile item);
    public abstract Drawable getIcon();
    public abstract File getFile(ImageFile item, String toCacheDir);

    public abstract void refreshItem(ImageFile item);

    public abstract void refresh();
    public abstract void reload();

    /**
     * Get all the items in this gallery.
     *
     * This method may throw GalleryException and EmulatorException.
     */
    @WorkerThread public abstract List<ImageFile> getItems();

    @Nullable public abstract List getCategories();

    public abstract List<ImageFile> getRecentItems();

    public abstract Bitmap getThumbnail(Context context);
    public abstract Bitmap loadBitmap(ImageFile item);

    public abstract Boolean isFavorite(ImageFile item);
    public abstract void moveItem(ImageFile item, Gallery gallery);

    public abstract void invalidate();

    public abstract boolean isHidden();

    public abstract boolean isEditable();

    public abstract boolean isReadOnly();

    public abstract String getName();

    @UiThread
    public abstract void showDialog(int message, int checked, FragmentActivity activity, String title, ImageFile item, Host host, boolean cancellable, @Nullable String... choices);

    @NonNull
    public static String getPlaceholderName(boolean isDiskCase) {
        // Reads the first disk image of items[0] or the first cassette image of items[1]. The
        // shared items array must therefore be filled and hold both entries before this is called.
        return isDiskCase ? items[0].diskImages.get(0) : items[1].cassetteImages.get(0);
    }

    @NonNull
    public static Gallery[] getAllGalleries() {
        // The class lock serializes this with the three cached getters below, which call it while
        // already holding the same reentrant lock.
        synchronized (Gallery.class) {
            if (galleries == null) {
                // The loader is asked for the list only while the cache is empty.
                galleries = (Gallery[]) galleryLoader.getByName("AllGalleries", null);
            }

            if (galleries != null) {
                // Runs on every call, not only the first, for whatever non-null array is cached.
                galleryLoader.getWithArg("initializePlaceholders", Boolean.FALSE, Gallery[].class, galleries);
            }
            else {
                // A failed load is cached as an empty array, so later calls neither reload nor
                // return null.
                galleries = new Gallery[0];
            }

            return galleries;
        }
    }

    /**
     * Repeatedly drops everything up to and including the first slash, but stops when that slash
     * is the last character. For example, "a/b/c" becomes "b/c" and then "c", while "a/b/" stops
     * at "b/".
     */
    public static String stripPath(String name) {
        int p;
        while ((p = name.indexOf('/')) > -1 && p < name.length() - 1) {
            name = name.substring(p + 1);
        }

        return name;
    }

    @Nullable
    public static Gallery findByName(String name) {
        // A null name returns null without loading anything. Otherwise this may trigger the
        // gallery load through getAllGalleries and returns the first gallery whose getName equals
        // the name exactly.
        if (name == null) return null;

        for (Gallery gallery : getAllGalleries()) {
            if (gallery.getName().equals(name)) {
                return gallery;
            }
        }

        return null;
    }

    public static boolean containsItem(ImageFile item) {
        int p = -1;

        // Compares by reference, not equals, so an equal but distinct ImageFile is not counted.
        for (int i = 0; i < items.length; ++i) {
            if (items[i] == item) {
                p = i;
                break;
            }
        }

        return p >= 0;
    }

    /**
     * Cached extract of the Diskcase gallery.
     */
    public static Gallery getDiskCase() {
        synchronized (Gallery.class) {
            if (! diskCaseInitialized) {
                diskCaseInitialized = true;
                // getAllGalleries runs first so the loader has the gallery list before the named
                // lookup.
                getAllGalleries();
                diskCase = (Gallery) galleryLoader.getResource("Diskcase");
            }

            return diskCase;
        }
    }

    /**
     * Cached extract of the Favorites gallery.
     */
    public static Gallery getFavorites() {
        synchronized (Gallery.class) {
            // Unlike the other two getters, null here means "not found yet", so the lookup repeats
            // on each call until it returns a gallery.
            if (favorites == null) {
                getAllGalleries();
                favorites = (Gallery) galleryLoader.getResource("Favorites");
            }

            return favorites;
        }
    }

    /**
     * Cached extract of the RecycleBin gallery.
     */
    public static Gallery getRecycleBin() {
        synchronized (Gallery.class) {
            if (! recycleBinInitialized) {
                recycleBinInitialized = true;
                getAllGalleries();
                recycleBin = (Gallery) galleryLoader.getResource("RecycleBin");
            }

            return recycleBin;
        }
    }

    public static Gallery createSearchResults(String query) {
        try {
            // Calls a three-String constructor on the resolved class. It passes a localized title
            // that contains the query, a null second argument, and the query prefixed with '?', so
            // the query chess gives "?chess".
            return galleryLoader.resolveClass().getConstructor(String.class, String.class, String.class)
                    .newInstance(App.getInstance().getString(R.string.label_search_results, query), null, '?' + query);
        } catch (InvocationTargetException e) {
            try {
                return galleryLoader.defaultClass().getConstructor(String.class, String.class, String.class)
                        .newInstance(App.getInstance().getString(R.string.label_search_results, query), null, '?' + query);
            } catch (ReflectiveOperationException e1) {
                logger.e("Failed accessing gallery!", e1);
            }
        } catch (ReflectiveOperationException e) {
            logger.e("Failed accessing gallery!", e);
        }

        return null;
    }

    /**
     * Checked.
     */
    public static final class GalleryException extends Exception {
        /**
         * tag and hint travel with the exception alongside its message and optional cause.
         */
        public final String tag;
        public final String hint;

        public GalleryException(String message, Exception cause, String tag, String hint) {
            super(message, cause);
            this.tag = tag;
            this.hint = hint;
        }

        public GalleryException(String debugMessage, String tag, String hint) {
            super(debugMessage);
            this.tag = tag;
            this.hint = hint;
        }
    }

    public static final class ImageData {
        public final String name;
        public final String title;
        public final byte[] data;
        public final String contentName;

        public ImageData(@NonNull String name, @Nullable String text, @NonNull String contentName, @NonNull byte[] data) {
            this.name = name;
            this.data = data;
            this.title = text;
            this.contentName = contentName.startsWith("file://") ? contentName.substring(7) : contentName;
        }

        @NonNull @Override
        public final String toString() {
            // Reports the byte count rather than the bytes themselves.
            return "Image " + data.length + " bytes {'" + title + "', contentName='" + contentName + "'" + '}';
        }
    }
}
