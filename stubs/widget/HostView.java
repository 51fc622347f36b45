// Stand-in for the Material library's view base of the circular reveal widgets; only what ui.reveal calls.
package widget;

import android.content.Context;
import android.view.View;

public class HostView extends View {
    /**
     * The reveal views are built without a Context, and a View cannot be built with none, so the
     * host takes the application's.
     */
    public HostView() {
        super(currentApplication());
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to build the view with", e);
        }
    }
}
