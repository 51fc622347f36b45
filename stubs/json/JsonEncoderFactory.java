// Stand-in for the ad SDK's JSON encoder factory; only what AdComponent calls.
package json;

import ads.component.Source;

public final class JsonEncoderFactory implements Source {
    public static final Source INSTANCE = new JsonEncoderFactory();
}
