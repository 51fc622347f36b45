package app.splitinstall.ipc;

import android.os.Bundle;
import android.os.IInterface;

import java.util.ArrayList;

import splitinstall.LanguageInstallCallback;
import splitinstall.ModulesInstallCallback;
import splitinstall.StartInstallCallback;

/**
 * Every method returns void, so results reach the caller only through the callback argument.
 */
public interface SplitInstallServiceApi extends IInterface {
    void startInstall(String str, int sessionId, Bundle bundle, StartInstallCallback callback);

    void startLanguageInstall(String str, ArrayList arrayList, Bundle bundle, LanguageInstallCallback callback);

    void startModulesInstall(String str, ArrayList arrayList, Bundle bundle, ModulesInstallCallback callback);
}
