// Stand-in for the asset-pack library's graph module that holds the app's Context.
package app.split;

import android.content.Context;

public final class ApplicationModule
{
    public final Context context;

    public ApplicationModule(Context context)
    {
        this.context = context;
    }
}
