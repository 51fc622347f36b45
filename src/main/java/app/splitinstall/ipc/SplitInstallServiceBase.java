/*
 * Base for service implementations that hands BinderStubBase a null descriptor and defines
 * DEFAULT_FLAG as 0.
 */
package app.splitinstall.ipc;

public abstract class SplitInstallServiceBase extends BinderStubBase implements SplitInstallServiceApi {
    public static final int DEFAULT_FLAG = 0;

    protected SplitInstallServiceBase() {
        super(null);
    }
}
