// Stand-in for the event delivery library's transport context value; only what app.scheduler calls.
package app.context;

import com.google.android.datatransport.Priority;

public final class DeliveryContextValue extends DeliveryContext {
    public final String backendName;
    public final Priority priority;

    public DeliveryContextValue(String backendName, Priority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    @Override
    public String getBackendName() {
        return backendName;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DeliveryContext)) {
            return false;
        }
        DeliveryContext other = (DeliveryContext) obj;
        return backendName.equals(other.getBackendName()) && priority.equals(other.getPriority());
    }

    @Override
    public int hashCode() {
        return ((backendName.hashCode() ^ 1000003) * 1000003) ^ priority.hashCode();
    }

    @Override
    public String toString() {
        return "DeliveryContext{backendName=" + backendName + ", priority=" + priority + "}";
    }
}
