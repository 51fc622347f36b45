/*
 * Owns one RequestQueue made with the reporter, so all its reports share one worker thread.
 */
package reporting;

/**
 * The app's content reporter (App.reporter): its queue delivers the reports in order.
 */
public final class Reporter {
  public final RequestQueue queue = new RequestQueue();
}
