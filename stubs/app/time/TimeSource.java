// Stand-in for the event delivery library's clock; only what app.scheduler calls.
package app.time;

public interface TimeSource {
    long currentTime();
}
