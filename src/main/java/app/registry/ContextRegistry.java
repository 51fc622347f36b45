/*
 * Holds a component provider and a cache map that callers must access while holding this
 * registry's lock. The context argument is accepted but not stored.
 */
package app.registry;

import android.content.Context;

import androidx.annotation.GuardedBy;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import app.connector.Connector;
import app.inject.ComponentProvider;

public final class ContextRegistry {
    public final ComponentProvider<Connector> provider;
    @GuardedBy("this")
    public final HashMap cache;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public ContextRegistry(Context context, ComponentProvider<Connector> provider) {
        this.cache = new HashMap();
        this.provider = provider;
    }
}
