// Stand-in for the asset-pack library's location of an installed pack: storage method, install folder, assets folder.
package app.split;

public final class PackLocation
{
    public final int storageMethod;
    public final String installPath;
    public final String assetsPath;

    public PackLocation(int storageMethod, String installPath, String assetsPath)
    {
        this.storageMethod = storageMethod;
        this.installPath = installPath;
        this.assetsPath = assetsPath;
    }
}
