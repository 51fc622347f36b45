// Stand-in for the asset-pack library's zip local-header parser, fed the header bytes as they are read.
package app.split;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Local file header, little-endian: signature PK\3\4, version, flags, method (offset 8), time,
 * date, CRC, compressed size (18), uncompressed size (22), name length (26), extra length (28),
 * then the name and the extra field from offset 30.
 */
public final class HeaderBuffer
{
    private static final int FIXED_LENGTH = 30;
    private static final int SIGNATURE = 0x04034b50;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    public int headerLength = -1;
    private boolean endOfArchive;
    private boolean complete;

    public void append(byte[] buffer, int offset, int length)
    {
        if (length == 0) return;
        // The first bytes after a complete header begin the next one.
        if (complete)
        {
            bytes.reset();
            headerLength = -1;
            endOfArchive = false;
            complete = false;
        }
        bytes.write(buffer, offset, length);
        byte[] header = bytes.toByteArray();
        if (headerLength < 0 && header.length >= FIXED_LENGTH)
        {
            if (readInt(header, 0) != SIGNATURE)
            {
                // Another record (the central directory) follows the last entry.
                endOfArchive = true;
                headerLength = FIXED_LENGTH;
            } else
            {
                headerLength = FIXED_LENGTH + readShort(header, 26) + readShort(header, 28);
            }
        }
        complete = headerLength >= 0 && header.length >= headerLength;
    }

    public LocalFileHeader build()
    {
        byte[] header = bytes.toByteArray();
        if (header.length < FIXED_LENGTH)
        {
            return new LocalFileHeader(null, -1L, -1, false, false, header);
        }
        if (endOfArchive)
        {
            return new LocalFileHeader(null, -1L, -1, true, true, header);
        }
        String name = complete
                ? new String(header, FIXED_LENGTH, readShort(header, 26), StandardCharsets.UTF_8)
                : null;
        return new LocalFileHeader(name, readInt(header, 18) & 0xFFFFFFFFL, readShort(header, 8),
                false, complete, header);
    }

    private static int readShort(byte[] header, int offset)
    {
        return (header[offset] & 0xFF) | (header[offset + 1] & 0xFF) << 8;
    }

    private static int readInt(byte[] header, int offset)
    {
        return readShort(header, offset) | readShort(header, offset + 2) << 16;
    }
}
