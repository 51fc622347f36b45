// Stand-in for a node of the asset-pack library's graph that yields its pack extractor.
package app.split;

import app.splitinstall.ipc.Provider;

public final class PackExtractorFactory implements Provider
{
    public PackExtractorFactory(Provider contextProvider)
    {
    }

    @Override
    public Object get()
    {
        return new PackExtractor();
    }
}
