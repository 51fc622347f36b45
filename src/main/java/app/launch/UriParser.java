/*
 * Splits a file, http(s) or asset URI into a directory-like path and a trailing name with one
 * regular expression, and stores both in final fields. A null input leaves both null without
 * logging. Any other input that yields no path or name, including unsupported schemes such as
 * content, is logged at debug level.
 */
package app.launch;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UriParser {
  public static final Logger LOGGER = TelemetryLoggerManager.getLogger();
  public static final Pattern PATTERN = Pattern.compile("(.*?:\\/\\/\\/?[^\\/\\s]+\\/?.*/)(.*=)?(.*)");

  public final String name;
  public final String path;

  public UriParser(final String uri) {
    String uriParsedPath = null;
    String uriParsedFile = null;
    Exception uriParsedException = null;
    if (uri == null) {
      uriParsedPath = null;
      uriParsedFile = null;
      uriParsedException = null;
    } else if (!uri.startsWith("file://") && !uri.startsWith("http") && !uri.startsWith("asset://")) {
      uriParsedPath = null;
      uriParsedFile = null;
      uriParsedException = null;
    } else {
      try {
        final Matcher matcher = PATTERN.matcher(uri);
        if (matcher.find()) {
          String grouped = matcher.group(1);
          final String fileGroup = matcher.group(2);
          if ((grouped != null) && (fileGroup != null)) {
            grouped += fileGroup;
          }
          uriParsedPath = grouped;
          uriParsedFile = matcher.group(matcher.groupCount());
        } else {
          uriParsedPath = null;
          uriParsedFile = null;
        }
      } catch (final Exception e) {
        uriParsedPath = null;
        uriParsedFile = null;
        uriParsedException = e;
      }
    }
    if ((uri != null) && ((uriParsedPath == null) || (uriParsedFile == null))) {
      LOGGER.d("Failed to parse file Uri: " + uri, uriParsedException);
    }
    this.path = uriParsedPath;
    this.name = uriParsedFile;
  }
}
