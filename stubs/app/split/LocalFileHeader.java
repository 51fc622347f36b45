// Stand-in for the asset-pack library's parsed zip local file header.
package app.split;

public final class LocalFileHeader
{
    public final String name;
    /** Bytes of entry data that follow the header (the compressed size). */
    public final long size;
    public final int compressionMethod;
    public final boolean endOfArchive;
    /** False when the stream ended before the whole header was read. */
    public final boolean complete;
    public final byte[] headerBytes;

    public LocalFileHeader(String name, long size, int compressionMethod, boolean endOfArchive,
                           boolean complete, byte[] headerBytes)
    {
        this.name = name;
        this.size = size;
        this.compressionMethod = compressionMethod;
        this.endOfArchive = endOfArchive;
        this.complete = complete;
        this.headerBytes = headerBytes;
    }
}
