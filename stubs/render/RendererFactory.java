// Stand-in for the ad SDK's renderer factory; only what AdComponent calls.
package render;

import ads.component.Source;

public final class RendererFactory implements Source {
    public static final Source INSTANCE = new RendererFactory();
}
