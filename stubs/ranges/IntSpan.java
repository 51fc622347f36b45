// Stand-in for the integer range of an unserved library (Kotlin's IntRange): the closed range first..last.
package ranges;

public final class IntSpan {
  public final int first;
  public final int last;

  public IntSpan(int first, int last) {
    this.first = first;
    this.last = last;
  }

  public boolean isEmpty() {
    return first > last;
  }
}
