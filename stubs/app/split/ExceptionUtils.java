// Stand-in for an unserved library's exception helper (Kotlin's addSuppressed as its callers use it).
package app.split;

public final class ExceptionUtils
{
    public static void addSuppressed(Throwable target, Throwable suppressed)
    {
        target.addSuppressed(suppressed);
    }
}
