/*
 * Shows a sorted, clickable list of third-party licences. onCreate loads a raw licence blob into
 * memory and cuts one text out of it for each line of a raw metadata file. It then adds the texts
 * found in an XML resource, sorts everything with LicenseComparator and hands the same sorted list
 * to both the adapter and the click listener.
 */
package cyrovio.azimuth.ui.pref;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cyrovio.azimuth.R;

import org.xmlpull.v1.XmlPullParser;

import licenses.LicenseClickListener;
import licenses.LicenseComparator;
import licenses.LicenseEntry;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class AboutLibrariesActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setTitle(getString(R.string.pref_about_foss));
            setContentView(R.layout.activity_licenses);
            InputStream inputStream = getResources().openRawResource(R.raw.third_party_licenses);
            // available() is only an estimate, so it serves as the initial buffer size with 8192
            // as a floor. The loop below still reads until read() returns -1.
            int capacity = Math.max(8192, inputStream.available());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(capacity);
            byte[] buffer = new byte[8192];
            for (int read = inputStream.read(buffer); read >= 0; read = inputStream.read(buffer)) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            inputStream.close();
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            InputStream openRawResource = getResources().openRawResource(R.raw.third_party_license_metadata);
            InputStreamReader inputStreamReader = new InputStreamReader(openRawResource, Charsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            List strings;
            // Closes the reader whether or not reading fails, and the original error is the one
            // that gets thrown.
            try {
                strings = TextStreamsKt.readLines(bufferedReader);
            } catch (Throwable error) {
                CloseableKt.closeFinally(bufferedReader, error);
                throw error;
            }
            CloseableKt.closeFinally(bufferedReader, null);

            // each metadata line is "offset:length name", pointing into the licenses blob
            ArrayList entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(strings, 10));
            for (String line : (List<String>) strings) {
                // Each line splits on spaces into the range token and the name; a line without a
                // space makes get(1) throw.
                List split = StringsKt.split(line, new String[]{" "}, false, 0);
                String range = (String) split.get(0);
                String name = (String) split.get(1);
                Iterable rangeParts = StringsKt.split(range, new String[]{":"}, false, 0);
                ArrayList rangeInts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rangeParts, 10));
                for (String part : (Iterable<String>) rangeParts) {
                    rangeInts.add(Integer.valueOf(Integer.parseInt(part)));
                }
                int start = ((Number) rangeInts.get(0)).intValue();
                // The span excludes its end. For example, "120:35" gives start 120 and bytes 120
                // to 154, 35 in all. A length of 0 gives an empty span and an empty text.
                IntRange span = RangesKt.until(start, ((Number) rangeInts.get(1)).intValue() + start);
                byte[] textBytes;
                if (span.isEmpty()) {
                    textBytes = new byte[0];
                } else {
                    int fromIndex = span.getFirst();
                    int toIndex = span.getLast() + 1;
                    int size = byteArray.length;
                    // An end past the blob throws here instead of copying a short slice; a
                    // negative start would make copyOfRange throw.
                    if (toIndex > size) {
                        throw new IndexOutOfBoundsException(
                                "toIndex (" + toIndex + ") is greater than size (" + size + ").");
                    }
                    textBytes = Arrays.copyOfRange(byteArray, fromIndex, toIndex);
                }
                String text = new String(textBytes, StandardCharsets.UTF_8);
                entries.add(new LicenseEntry(name, text));
            }
            List licenses = CollectionsKt.toMutableList(entries);

            XmlResourceParser xml = getResources().getXml(R.xml.licenses);
            String library = null;
            int eventType;
            // A licence from the XML is text that comes directly after a start tag carrying a
            // "library" attribute. Any other event clears the pending name, so nested tags, or
            // text after an end tag, add nothing.
            do {
                eventType = xml.next();
                if (eventType == XmlPullParser.START_TAG) {
                    library = xml.getAttributeValue(null, "library");
                } else {
                    if (eventType == XmlPullParser.TEXT && library != null) {
                        licenses.add(new LicenseEntry(library, xml.getText()));
                    }
                    library = null;
                }
            } while (eventType != XmlPullParser.END_DOCUMENT);
            xml.close();

            LicenseComparator comparator = new LicenseComparator<>();
            List sortedLicenses;
            // Lists of zero or one entry are only copied, since there is nothing to sort.
            if (licenses.size() <= 1) {
                sortedLicenses = CollectionsKt.toList(licenses);
            } else {
                Object[] array = licenses.toArray(new Object[0]);
                if (array.length > 1) {
                    Arrays.sort(array, comparator);
                }
                sortedLicenses = Arrays.asList(array);
            }
            ListView listView = findViewById(R.id.about_libraries_listview);
            listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, sortedLicenses));
            // The listener gets the same list the adapter shows, so a clicked position points to
            // the right entry.
            listView.setOnItemClickListener(new LicenseClickListener(this, sortedLicenses));
        } catch (Throwable error) {
            // Any failure, checked or not, leaves onCreate unwrapped.
            throw rethrow(error);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's Up arrow acts the same as Back.
        onBackPressed();
        return true;
    }

    // Rethrows any throwable, checked or not, unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so checked throwables leave without wrapping. The
        // RuntimeException return type is never produced; it only lets callers write "throw
        // rethrow(e)".
        throw (T) thrown;
    }
}
