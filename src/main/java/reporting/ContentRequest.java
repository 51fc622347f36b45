/*
 * Built with the queue it belongs to and passed to RequestQueue.enqueue, which runs it at once or
 * on the queue's worker thread. run logs the event with its params through the app's analytics,
 * then gives the listener Boolean.TRUE.
 */
package reporting;

import android.os.Bundle;

import callback.ResultConsumer;

import cyrovio.azimuth.App;

/**
 * One analytics event about the content in use. An immediate request is delivered on the
 * enqueuing thread; the listener, if any, is told once the event is sent.
 */
public final class ContentRequest implements Runnable {
  public final RequestQueue queue;
  public final ResultConsumer listener;
  public final String event;
  public final Bundle params;
  public final boolean immediate;

  public ContentRequest(RequestQueue queue, ResultConsumer listener, String event, Bundle params, boolean immediate) {
    this.queue = queue;
    this.listener = listener;
    this.event = event;
    this.params = params;
    this.immediate = immediate;
  }

  @Override
  public void run() {
    // The listener is told only after logEvent returns; if logEvent throws, the listener is never
    // called.
    App.getInstance().analytics.logEvent(event, params);
    if (listener != null) {
      listener.accept(Boolean.TRUE);
    }
  }
}
