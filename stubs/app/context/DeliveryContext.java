// Stand-in for the event delivery library's transport context; only what app.scheduler calls.
package app.context;

import com.google.android.datatransport.Priority;

/**
 * Names the backend a batch of events goes to and the priority it is delivered with.
 */
public abstract class DeliveryContext {
    public abstract String getBackendName();

    public abstract Priority getPriority();
}
