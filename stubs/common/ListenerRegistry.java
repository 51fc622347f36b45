// Stand-in for a node product of the asset-pack library's graph; nothing in the app calls into it.
package common;

public final class ListenerRegistry {
}
