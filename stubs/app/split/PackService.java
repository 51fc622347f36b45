// Stand-in for the asset-pack library's service client that syncs the installed packs with the store.
package app.split;

import java.util.Map;

import tasks.PendingTask;

public interface PackService
{
    PendingTask syncPacks(Map packInfo);
}
