// Stand-in for the ad SDK's script handler factory; only what AdComponent calls.
package scripting;

import ads.component.Source;

public final class ScriptHandlerFactory implements Source {
    public static final Source INSTANCE = new ScriptHandlerFactory();
}
