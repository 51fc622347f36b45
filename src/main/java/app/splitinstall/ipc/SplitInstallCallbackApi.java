/*
 * onStartInstall, onCancelInstall and onRequestInstall are reached from codes 2, 4 and 8 in
 * SplitInstallCallbackStub.
 */
package app.splitinstall.ipc;

import android.os.Bundle;
import android.os.IInterface;

public interface SplitInstallCallbackApi extends IInterface {
    void onCancelInstall(int sessionId, Bundle bundle);

    void onRequestInstall(Bundle bundle);

    void onStartInstall(int sessionId, Bundle bundle);
}
