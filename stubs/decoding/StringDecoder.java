// Stand-in for the app's hidden-string decoder: a stable opaque token made from the id, never the hidden text.
package decoding;

public final class StringDecoder {

  public static String decode(long id) {
    return "#" + Long.toHexString(id);
  }
}
