/*
 * Groups unrelated helpers: a sync-failure logger and an integer flag supplier through its shared
 * instances, plus static utilities for radixes, characters, coroutine exceptions, split APK names
 * and 16-byte block doubling.
 */
package app.split;

import java.io.File;

import cyrovio.azimuth.R;

import flags.FlagSupplier;
import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineExceptionHandlerImplKt;
import settings.FlagSource;
import tasks.FailureCallback;

public class PackStateCallback implements FailureCallback, FlagSupplier {

    public static final PackStateCallback instance = new PackStateCallback();
    public static final PackStateCallback secondInstance = new PackStateCallback();

    public static final int[] adAttributes = new int[] { R.attr.adSize, R.attr.adSizes, R.attr.adUnitId };

    /**
     * Rejects a radix outside Character.MIN_RADIX..Character.MAX_RADIX.
     */
    public static final void checkRadix(int radix) {
        // Valid radixes run from Character.MIN_RADIX 2 through MAX_RADIX 36, so 37 throws with the
        // range in the message.
        if (!new IntRange(Character.MIN_RADIX, Character.MAX_RADIX).contains(radix)) {
            throw new IllegalArgumentException(new StringBuilder("radix ").append(radix).append(" was not in valid range ")
                    .append(new IntRange(Character.MIN_RADIX, Character.MAX_RADIX)).toString());
        }
    }

    @Override
    public Object get() {
        // The long from FlagSource is narrowed to int, keeping only its low 32 bits, then boxed.
        return (int) FlagSource.INSTANCE.get().longValue();
    }

    @Override
    public void onFailure(Exception exception) {
        PackSyncer.logger.error(String.format("Could not sync active asset packs. %s", exception));
    }

    public static final boolean charEquals(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            char upperFirst = Character.toUpperCase(first);
            char upperSecond = Character.toUpperCase(second);
            // Comparing both the uppercase forms and their lowercase forms lets 'a' and 'A' match
            // through 'A', and still matches letters whose uppercases differ.
            return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond);
        }
    }

    public static final void handleCoroutineException(CoroutineContext context, Throwable exception) {
        try {
            // A throw from the lookup or the handler is caught; unless it is the original
            // exception, it is wrapped with the original suppressed and sent to default handling.
            CoroutineExceptionHandler handler = context.get(CoroutineExceptionHandler.Key);
            if (handler != null) {
                handler.handleException(context, exception);
                return;
            }
        } catch (Throwable t) {
            if (exception != t) {
                RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", t);
                ExceptionsKt.addSuppressed(runtimeException, exception);
                exception = runtimeException;
            }
            CoroutineExceptionHandlerImplKt.handleCoroutineExceptionImpl(context, exception);
            return;
        }
        CoroutineExceptionHandlerImplKt.handleCoroutineExceptionImpl(context, exception);
    }

    public static final boolean isWhitespaceChar(char currentChar) {
        // isSpaceChar adds Unicode space separators such as the non-breaking space, which
        // isWhitespace leaves out.
        return (Character.isWhitespace(currentChar) || Character.isSpaceChar(currentChar));
    }

    public static String splitConfigName(File file) {
        final String zippedName = file.getName();

        if (!zippedName.endsWith(".apk")) throw new IllegalArgumentException("Non-apk found in splits directory.");

        // Strips .apk and an optional _digits before it. For example, base-master.apk gives the
        // empty name and base-xxhdpi.apk gives config.xxhdpi. feature-master_2.apk becomes
        // feature.config.master and then feature, while feature-de.apk becomes feature.config.de.
        String bundleName = zippedName.replaceFirst("(_\\d+)?\\.apk", "");
        if (bundleName.equals("base-master") || bundleName.equals("base-main")) return "";
        if (bundleName.startsWith("base-")) return bundleName.replace("base-", "config.");

        bundleName = bundleName.replace("-", ".config.");
        bundleName = bundleName.replace(".config.master", "");
        bundleName = bundleName.replace(".config.main", "");

        return bundleName;
    }

    // doubles a 16-byte block in GF(2^128)
    public static byte[] gfDouble(byte[] toDouble) {
        if(toDouble.length != 16)
            throw new IllegalArgumentException("value must be a block.");

        byte[] doubled = new byte[16];
        for(int i = 0; i < 16; ++i) {
            // Each byte is shifted left by one and takes the top bit of the next byte as its low
            // bit, so the 16 bytes shift as one 128-bit value.
            doubled[i] = (byte) ((toDouble[i] + toDouble[i]) & 0xfe);
            if (i < 15)
                doubled[i] |= ((toDouble[i + 1] >> 7) & 1);
        }
        // The top bit of byte 0 sign-extends to -1 or 0, so 0x87 is XORed into the last byte only
        // when that bit shifted out.
        doubled[15] ^= (byte) ((toDouble[0] >> 7) & 0x87);

        return doubled;
    }
}
