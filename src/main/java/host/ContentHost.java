package host;

/**
 * The screen a gallery loads an image for.
 */
public interface ContentHost {
}
