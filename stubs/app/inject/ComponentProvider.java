// Stand-in for the dependency injection library's component provider type (handed in by callers).
package app.inject;

public interface ComponentProvider<T> {
}
