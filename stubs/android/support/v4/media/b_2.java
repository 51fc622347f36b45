// Stand-in for a text helper of an outside library that the first commit holds under the artefact name android.support.v4.media.b_2: starts a StringBuilder.
package android.support.v4.media;

public final class b_2 {

    public static StringBuilder c(String text) {
        return new StringBuilder(text);
    }
}
