// Stand-in for the event delivery library's event priority; only what app.scheduler calls.
package app.event;

public enum EventPriority {
    DEFAULT
}
