// Stand-in for the ad SDK's pipeline stage factory; only what AdComponent calls.
package pipeline;

import ads.component.Source;

public final class PipelineStageFactory implements Source {
    public static final Source INSTANCE = new PipelineStageFactory();
}
