// Stand-in for the install and asset-pack client library's tagged logger; only what its callers use.
package app.splitinstall.ipc;

import android.util.Log;

import java.util.Locale;

public final class TaggedLogger {
    public final String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args), trailingThrowable(args));
    }

    public void info(String message, Object... args) {
        Log.i(tag, format(message, args), trailingThrowable(args));
    }

    public void warn(String message, Object... args) {
        Log.w(tag, format(message, args), trailingThrowable(args));
    }

    public void error(String message, Object... args) {
        Log.e(tag, format(message, args), trailingThrowable(args));
    }

    public void logFailure(Throwable throwable, String message, Object... args) {
        Log.e(tag, format(message, args), throwable);
    }

    private static String format(String message, Object... args) {
        // A message given without arguments is logged as it is, so a '%' in it needs no escaping.
        return args.length == 0 ? message : String.format(Locale.US, message, args);
    }

    private static Throwable trailingThrowable(Object... args) {
        return args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
    }
}
