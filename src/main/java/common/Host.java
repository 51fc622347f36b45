package common;

/**
 * The screen a gallery shows its options and dialogs for.
 */
public interface Host {
}
