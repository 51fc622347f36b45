// Stand-in for a node product of the asset-pack library's graph; nothing in the app calls into it.
package app.split;

public final class ResourceHandler
{
}
