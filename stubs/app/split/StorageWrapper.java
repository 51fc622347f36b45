// Stand-in for a node product of the asset-pack library's graph; holds what it is given.
package app.split;

public final class StorageWrapper
{
    public final PackStorage storage;

    public StorageWrapper(PackStorage storage)
    {
        this.storage = storage;
    }
}
