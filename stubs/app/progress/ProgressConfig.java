// Stand-in for the Material progress indicator's configuration type (handed in by callers).
package app.progress;

public interface ProgressConfig {
}
