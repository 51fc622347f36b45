// Stand-in for the event delivery library's dropped-event record; only what app.scheduler calls.
package app.metrics;

public final class DroppedEvent {
    public enum DropReason {
        MESSAGE_TOO_OLD
    }
}
