// Stand-in for a minified string-builder helper that the shipped app bundled here (not in appcompat 1.3.1).
package androidx.appcompat.widget;

public final class q_2 {
    public static StringBuilder a(String first, int number, String last) {
        return new StringBuilder(first).append(number).append(last);
    }
}
