/*
 * Client-side operations on the install service. Each takes the caller's package name, a session
 * id or a list, an options Bundle and a callback object that is sent along with the request.
 */
package app.splitinstall.ipc;

import android.os.Bundle;
import android.os.IInterface;

import java.util.ArrayList;

import splitinstall.LanguageInstallCallback;
import splitinstall.ModulesInstallCallback;
import splitinstall.StartInstallCallback;

public interface SplitInstallServiceApi extends IInterface {
    void startInstall(String packageName, int sessionId, Bundle bundle, StartInstallCallback callback);

    void startLanguageInstall(String packageName, ArrayList languages, Bundle bundle, LanguageInstallCallback callback);

    void startModulesInstall(String packageName, ArrayList modules, Bundle bundle, ModulesInstallCallback callback);
}
