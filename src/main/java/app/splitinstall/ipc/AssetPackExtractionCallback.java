/*
 * Callback contract whose four methods each receive one or two Bundles or, for onPackNames, a
 * list.
 */
package app.splitinstall.ipc;

import android.os.Bundle;
import android.os.IInterface;

import java.util.ArrayList;

public interface AssetPackExtractionCallback extends IInterface {
    void onClearStorageResult(Bundle bundle);

    void onDownloadRequest(Bundle bundle, Bundle bundle2);

    void onExtractResult(Bundle bundle, Bundle bundle2);

    void onPackNames(ArrayList arrayList);
}
