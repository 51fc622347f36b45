// Stand-in for the charset constants of an unserved library (Kotlin's Charsets.UTF_8).
package text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class TextEncoding {
  public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
}
