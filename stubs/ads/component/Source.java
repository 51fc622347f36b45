// Stand-in for the ad SDK's source of a graph node's value; only what AdComponent calls.
package ads.component;

public interface Source {
    default Object get() {
        return null;
    }
}
