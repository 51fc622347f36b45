// Stand-in for the remote upload endpoint that receives batches of events; keeps what it is sent.
package app.scheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadEndpoint {
    /**
     * Payloads received so far, in the order they arrived.
     */
    public final List<byte[]> received = new ArrayList<>();
    /**
     * While false, every send fails as a network failure would.
     */
    public volatile boolean reachable = true;

    public synchronized void send(String backendName, List<byte[]> batch) throws IOException {
        if (!reachable) {
            throw new IOException("Cannot reach the upload endpoint for " + backendName);
        }
        received.addAll(batch);
    }
}
