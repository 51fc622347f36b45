// Stand-in for a node product of the asset-pack library's graph; no first-commit line calls into it.
package app.split;

public final class ResourceHandler
{
}
