// Stand-in for the closing helper of an unserved library (Kotlin's closeFinally): closes, adding a failure to the pending cause.
package closing;

import java.io.Closeable;
import java.io.IOException;

public final class ResourceCloser {

  public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
    if (closeable == null) {
      return;
    }
    if (cause == null) {
      closeable.close();
      return;
    }
    try {
      closeable.close();
    } catch (Throwable closeFailure) {
      cause.addSuppressed(closeFailure);
    }
  }
}
