// Stand-in for the split helper of an unserved library (Kotlin's split on string delimiters): splits at every delimiter, keeping empty parts.
package text;

import java.util.ArrayList;
import java.util.List;

public final class StringSplitter {

  public static List<String> split(CharSequence text, String[] delimiters) {
    String string = text.toString();
    List<String> parts = new ArrayList<>();
    int start = 0;
    int index = 0;
    while (index < string.length()) {
      String found = null;
      for (String delimiter : delimiters) {
        if (!delimiter.isEmpty() && string.startsWith(delimiter, index)) {
          found = delimiter;
          break;
        }
      }
      if (found == null) {
        index++;
      } else {
        parts.add(string.substring(start, index));
        index += found.length();
        start = index;
      }
    }
    parts.add(string.substring(start));
    return parts;
  }
}
