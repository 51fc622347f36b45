/*
 * Serves the launcher's search. query scans the titles of every visible gallery with one
 * SearchTask per gallery, and returns matches as suggestion rows whose card image and intent data
 * are URIs back into this provider. GalleryUri parses those URIs when they come back: getType maps
 * them to a MIME type, and openFile streams the item's screenshot or a generic image that onCreate
 * copies from the app's assets. The SearchTasks share two result cursors, a map of titles already
 * seen, and a countdown that query polls until every gallery has reported. Inserts, updates and
 * deletes change nothing.
 */
package cyrovio.azimuth.content;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cyrovio.azimuth.App;

import common.LockedMap;

import app.emulation.EmulatorException;
import app.emulation.SubscriptionManager;

import app.launch.ImageFile;

/**
 * Provides searching capabilities to launcher's search.
 */
@Keep
public class SearchProvider extends ContentProvider {
    private static final Logger logger = TelemetryLoggerManager.getLogger();

    public static final String URI_AUTHORITY = "cyrovio.azimuth";

    public static final String URI_PATH_SCREENSHOT = "screenshot";
    public static final String URI_PATH_LAUNCH = "launch";

    /**
     * The base suggestion URI of this authority. query accepts any URI whose path contains the
     * suggestion path.
     */
    public static final Uri URI_SEARCH = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(URI_AUTHORITY)
            .path(SearchManager.SUGGEST_URI_PATH_QUERY)
            .build();

    /**
     * Prefix of URL path segments which contain item's ordinal number (instead of item's title).
     */
    public static final char URI_KEY_PREFIX_ORDINAL = '#';

    private static final boolean DEBUG_SEARCH_FAVORITES = false;

    private static final String CACHE_PATH_SCREENSHOTS = "/screenshots";
    private static final String MIME_AZIMUTH_GAME = "vnd.android.cursor.item/" + URI_AUTHORITY + ".game";

    /**
     * Row layout of every cursor this provider returns. SearchTask fills the columns by position,
     * so this order fixes its rowValues indexes.
     */
    private static final String[] SEARCH_RESULTS_COLUMNS = {
        BaseColumns._ID,
        SearchManager.SUGGEST_COLUMN_TEXT_1, // use for line 1 text
        SearchManager.SUGGEST_COLUMN_TEXT_2, // use for line 2 text
        SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
        SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, // use for card image
        SearchManager.SUGGEST_COLUMN_INTENT_DATA,
        SearchManager.SUGGEST_COLUMN_DURATION
    };
    /**
     * Fallback image in the app's files directory, used when an item's screenshot cannot be
     * opened.
     */
    private File genericScreenshot;

    @Nullable @Override
    public String getType(@NonNull Uri uri) {
        if (logger.isEnabled(Logger.Level.VERBOSE)) {
            logger.v("Requesting MIME type for: " + uri, (Throwable) null);
        }

        // GalleryUri throws MalformedURLException, which is an IOException, for URIs outside this
        // provider's format. That is reported and answered with the generic binary type.
        try {
            GalleryUri item = new GalleryUri(uri);

            if (item.isScreenshot(false)) {
                return "image/png";
            }

            if (item.isLaunch(false)) {
                return MIME_AZIMUTH_GAME;
            }
        } catch (IOException e) {
            App.reportError(null, e);
        }

        return "application/octet-stream";
    }

    @Override
    public boolean onCreate() {
        logger.i("SearchProvider being created");

        genericScreenshot = new File(getContext().getFilesDir(), "disk.png");

        // The asset copy and subscription setup are posted to the main thread so onCreate returns
        // at once. Until the copy has run on a first start, genericScreenshot may not exist.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!genericScreenshot.exists()) {
                // copy generic image assets to internal storage
                App.getInstance().copyAssetFile(genericScreenshot, "artwork/disk.png");
            }

            SubscriptionManager.initialize();
        });

        return true;
    }

    /**
     * {@inheritDoc}
     * Falls back to the generic screenshot when the item's screenshot could not be opened.
     *
     * Parameters </br>
     * uri - The URI whose file is to be opened. </br>
     * mode - Access mode for the file. May be "r" for read-only access, "rw" for read and write
     *        access, or "rwt" for read and write access that truncates any existing file.
     * Returns a new ParcelFileDescriptor which you can use to access the file.
     */
    @Nullable @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        if (logger.isEnabled(Logger.Level.VERBOSE)) {
            logger.v("Requesting file: " + uri + ", " + mode, (Throwable) null);
        }

        try {
            // Called on every request rather than relying only on the setup posted from onCreate.
            SubscriptionManager.initialize();

            GalleryUri item = new GalleryUri(uri);
            // Checked resolution throws IOException when the item is missing, which is reported
            // below and surfaces as FileNotFoundException.
            if (item.isScreenshot(true)) {
                try {
                    // Screenshots are requested under the cache directory plus /screenshots. A
                    // NullPointerException, such as one caused by a null item, is handled like an
                    // IOException.
                    File file = item.gallery.getFile(item.getItem(), getContext().getCacheDir() + CACHE_PATH_SCREENSHOTS);
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                } catch (NullPointerException | IOException e) {
                    logger.e(e);
                    return ParcelFileDescriptor.open(genericScreenshot, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }

            // Launch URIs and any other type have no file to open.
            throw new IOException("Requested to open file for unknown URI: " + uri);
        } catch (IOException e) {
            App.reportError(null, e);
            // openFile may only throw FileNotFoundException, so every IOException is converted and
            // keeps its message.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * Searches the titles of all visible galleries for the first selection argument.
     * Titles starting with the query are listed before titles which only contain it.
     */
    @Nullable @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] columns, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortBy) {
        if (logger.isEnabled(Logger.Level.DEBUG)) {
            logger.d("Querying: " + uri + "; SELECT " + Arrays.deepToString(columns) + " WHERE " + selection + "(" + Arrays.deepToString(selectionArgs) + ") SORT BY " + sortBy);
        }

        SubscriptionManager.initialize();

        String path = uri.getPath();
        if (! path.contains(SearchManager.SUGGEST_URI_PATH_QUERY)) {
            String error = "Queried unknown URI: " + uri;
            logger.e(error);
            throw new IllegalArgumentException(error);
        }

        // A TV device answers paths containing handheld with an empty cursor, and any other device
        // does the same for paths containing tv.
        if ( (App.getInstance().isTelevision && path.contains("handheld")) || (! App.getInstance().isTelevision && path.contains("tv")) ) {
            return new MatrixCursor(SEARCH_RESULTS_COLUMNS, 1);
        }

        if (logger.isEnabled(Logger.Level.DEBUG)) logger.d("  Searching for " + Arrays.deepToString(selectionArgs));

        // Missing selection arguments, or the query "dummy" in any letter case, give an empty
        // cursor without touching the galleries.
        if (selectionArgs == null || selectionArgs.length == 0 || selectionArgs[0].equalsIgnoreCase("dummy")) {
            logger.d("Discarding dummy query");

            return new MatrixCursor(SEARCH_RESULTS_COLUMNS, 1);
        }

        String query = selectionArgs[0].toLowerCase();
        String limitParam = uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT);
        // The limit parameter only sets the initial capacity of both cursors and defaults to 10.
        // It does not cap the number of rows, and a non-numeric value throws
        // NumberFormatException.
        int limit = limitParam != null ? Integer.parseInt(limitParam) : 10;
        MatrixCursor primaryMatches = new MatrixCursor(SEARCH_RESULTS_COLUMNS, limit);
        MatrixCursor secondaryMatches = new MatrixCursor(SEARCH_RESULTS_COLUMNS, limit);

        // Shared by all tasks. Its keys are the lowercased titles already emitted, and its lock
        // also guards adding rows to both cursors.
        LockedMap<?> seen = new LockedMap<>();
        Gallery[] galleries = Gallery.getAllGalleries();
        // Starts at one per gallery. Each skipped gallery, each failed start and each finished
        // task takes one off, and the wait below ends when it reaches zero.
        AtomicInteger countdown = new AtomicInteger(galleries.length);

        for (Gallery gallery : galleries) {
            // Hidden galleries, the recycle bin and favorites are never searched.
            if (gallery.isHidden() || gallery == Gallery.getRecycleBin() || gallery == Gallery.getFavorites()) {
                countdown.decrementAndGet();
                continue;
            }

            SearchTask task = null;
            try {
                // A gallery with a non-null recent-items list is searched on this thread. Any
                // other gallery gets its own thread named after it, so several galleries may load
                // their items at once.
                if (gallery.getRecentItems() != null) {
                    // load items on the same thread
                    task = new SearchTask(gallery, query, primaryMatches, secondaryMatches, seen, countdown);
                    task.run();
                } else {
                    task = new SearchTask(gallery, query, primaryMatches, secondaryMatches, seen, countdown);
                    new Thread(task, gallery.toString()).start();
                }
            } catch (Exception e) {
                // Only an EmulatorException raised while starting a task is logged and counted as
                // done; anything else fails the whole query.
                if (!(e instanceof EmulatorException)) throw e;
                logger.w(e);
                countdown.decrementAndGet();
            }
        }

        // wait/block until all results have been obtained from every gallery above
        try {
            while (countdown.get() > 0) Thread.sleep(100);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the rows added so far are returned.
            logger.d(e.getMessage());
        }

        logger.d("  ...done!");
        // MergeCursor reads the primary cursor to its end before the secondary one.
        return new MergeCursor(new Cursor[] { primaryMatches, secondaryMatches });
    }

    /**
     * Unsupported.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Unsupported.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Unsupported.
     */
    @Nullable @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    /**
     * Searches one gallery's items for titles containing the lowercase query and adds one row per
     * new title to one of the two shared cursors. The pending counter is decremented when run
     * ends, even on failure.
     */
    public static final class SearchTask implements Runnable {
        public final LockedMap<?> seen;
        public final AtomicInteger pending;
        public final MatrixCursor nameMatches;
        public final MatrixCursor otherMatches;

        public final String query;
        public final Gallery gallery;
        /**
         * One row buffer per task, reused for every match. MatrixCursor.addRow copies the values,
         * so reusing the buffer does not alter rows already added.
         */
        public final Object[] rowValues = new Object[SEARCH_RESULTS_COLUMNS.length];

        public SearchTask(Gallery gallery, String query, MatrixCursor primaryMatches, MatrixCursor secondaryMatches, LockedMap<?> seen, AtomicInteger pending) {
            this.gallery = gallery;
            this.query = query;
            this.nameMatches = primaryMatches;
            this.otherMatches = secondaryMatches;
            this.seen = seen;
            this.pending = pending;
            // Duration is always 0. The other columns are filled per match in run.
            this.rowValues[rowValues.length - 1] = 0;
        }

        @Override
        public final void run() {
            int added = 0;

            try {
                List<ImageFile> items = gallery.getItems();

                for (int i = 0; i < items.size(); i++) {
                    ImageFile item = items.get(i);

                    // Items that are entries of the shared Gallery.items array are skipped.
                    if (Gallery.containsItem(item)) continue;

                    // The lowercased title is both the match text and the duplicate key. The same
                    // title in two galleries therefore yields one row, from whichever task records
                    // it first.
                    String text = item.title.toLowerCase();
                    if (! text.contains(query)) continue;

                    synchronized (seen.lock) {
                        if (seen.containsKey(text)) continue;
                        seen.map.put(text, null);
                        // The _ID is the count of titles recorded across all tasks, so ids run 1,
                        // 2, 3 in the order titles are first recorded.
                        rowValues[0] = seen.size();
                    }

                    rowValues[1] = item.title;
                    rowValues[2] = gallery.toString();
                    rowValues[3] = item.year;

                    //noinspection ConstantConditions
                    if (item.screenshots != null && item.screenshots.size() > 0) {
                        rowValues[4] = new Uri.Builder()
                                .scheme(ContentResolver.SCHEME_CONTENT)
                                .authority(SearchProvider.URI_AUTHORITY)
                                .path(SearchProvider.URI_PATH_SCREENSHOT)
                                .appendPath(gallery.getName())
                                .appendPath(SearchProvider.URI_KEY_PREFIX_ORDINAL + String.valueOf(i))
                                .build();
                    }
                    else {
                        rowValues[4] = null;
                    }

                    // The intent data is the launch URI as a string, built with the same ordinal,
                    // so launching resolves the same position in the gallery's list.
                    rowValues[5] = new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_CONTENT)
                            .authority(SearchProvider.URI_AUTHORITY)
                            .path(SearchProvider.URI_PATH_LAUNCH)
                            .appendPath(gallery.getName())
                            .appendPath(SearchProvider.URI_KEY_PREFIX_ORDINAL + String.valueOf(i))
                            .build()
                            .toString();

                    // Both cursors are shared with tasks running on other threads, so rows are
                    // added under the same lock that guards the seen map.
                    MatrixCursor output = text.startsWith(query) ? nameMatches : otherMatches;
                    synchronized (seen.lock) {
                        output.addRow(rowValues);
                        ++added;
                    }
                }
            } catch (Exception e) {
                // gallery and emulation failures silently end the search in this gallery
                if (!(e instanceof Gallery.GalleryException) && !(e instanceof EmulatorException)) throw e;
            } finally {
                // Decremented in finally so query's wait ends even when this gallery fails or
                // rethrows.
                pending.decrementAndGet();

                if (logger.isEnabled(Logger.Level.DEBUG)) {
                    logger.d(gallery.toString() + ": added " + added + " new results");
                }
            }
        }
    }
}
