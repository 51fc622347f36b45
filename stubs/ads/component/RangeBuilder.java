// Stand-in for the range builder of an unserved library (Kotlin's until): from up to, but not including, to.
package ads.component;

import ranges.IntSpan;

public final class RangeBuilder {

  public static IntSpan until(int from, int to) {
    return new IntSpan(from, to - 1);
  }
}
