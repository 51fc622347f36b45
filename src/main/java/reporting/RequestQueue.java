/*
 * enqueue runs an immediate request on the caller's thread and hands every other request to one
 * worker, which runs them in order.
 */
package reporting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers content requests one after another on its own thread, so the caller is not held up.
 */
public final class RequestQueue {
  private final ExecutorService executor = Executors.newSingleThreadExecutor(job -> {
    Thread thread = new Thread(job, "RequestQueue");
    // A daemon worker does not keep the JVM alive once other threads end, so requests still queued
    // then may never run.
    thread.setDaemon(true);
    return thread;
  });

  public void enqueue(ContentRequest request) {
    if (request.immediate) {
      request.run();
    } else {
      executor.execute(request);
    }
  }
}
