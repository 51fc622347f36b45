// Stand-in for the library's connector type (handed in by callers).
package app.connector;

public interface Connector {
}
