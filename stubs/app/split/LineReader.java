// Stand-in for the line-reading helper of an unserved library (Kotlin's readLines as the licence list calls it).
package app.split;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public final class LineReader {

  public static ArrayList<String> readLines(BufferedReader reader) throws IOException {
    ArrayList<String> lines = new ArrayList<>();
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      lines.add(line);
    }
    return lines;
  }
}
