// Stand-in for the integer range of an unserved library (Kotlin's IntRange): the closed range first..last.
package ranges;

public final class IntSpan extends IntInterval {
  public IntSpan(int first, int last) {
    super(first, last);
  }

  public boolean isEmpty() {
    return first > last;
  }
}
