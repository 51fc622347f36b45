// Stand-in for the asset-pack library's pack storage: files/assetpacks/<pack>/<version>/ in the app's files folder.
package app.split;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import app.splitinstall.ipc.TaggedLogger;
import assetpacks.StorageCleaner;

public final class PackStorage
{
    public static final TaggedLogger logger = new TaggedLogger("AssetPackStorage");

    private final File rootDirectory;

    public PackStorage(Context context)
    {
        this.rootDirectory = new File(context.getFilesDir(), "assetpacks");
    }

    public File getRootDirectory()
    {
        return rootDirectory;
    }

    public ArrayList<File> getPackDirectories()
    {
        ArrayList<File> packs = new ArrayList<>();
        File[] children = rootDirectory.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                if (child.isDirectory()) packs.add(child);
            }
        }
        return packs;
    }

    /** The folder of the pack's newest installed version, or null if none is installed. */
    public String getInstallPath(String packName)
    {
        Long version = getPackInfo(packName);
        return version == null ? null : new File(new File(rootDirectory, packName), version.toString()).getPath();
    }

    /** The pack's newest installed version: the highest numbered folder in the pack's folder. */
    public Long getPackInfo(String packName)
    {
        Long newest = null;
        File[] versions = new File(rootDirectory, packName).listFiles();
        if (versions != null)
        {
            for (File version : versions)
            {
                if (version.isDirectory() && version.getName().matches("\\d+"))
                {
                    long number = Long.parseLong(version.getName());
                    if (newest == null || number > newest) newest = number;
                }
            }
        }
        return newest;
    }

    public void removePack(String packName)
    {
        logger.info("Removing pack %s", packName);
        StorageCleaner.clear(new File(rootDirectory, packName));
    }
}
