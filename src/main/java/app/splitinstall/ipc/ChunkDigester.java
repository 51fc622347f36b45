/*
 * Declares a total length and an update of an array of digests over an offset and length range.
 */
package app.splitinstall.ipc;

import java.io.IOException;
import java.security.MessageDigest;

public interface ChunkDigester {
    long getLength();

    void updateDigests(MessageDigest[] digests, long offset, int length) throws IOException;
}
