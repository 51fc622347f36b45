// Stand-in for the Material progress indicator's spec type (a type bound of ProgressDrawable).
package app.progress;

public interface IndicatorSpec {
}
