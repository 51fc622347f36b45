/*
 * Walks a ZIP stream one local file header at a time. nextEntry parses a header through
 * headerReader, and the read methods then return only that entry's bytes, bounded by
 * entryBytesRemaining. Because nextEntry first drains any unread part of the current entry,
 * callers may skip entries.
 */
package app.split;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class ZipEntryInputStream extends FilterInputStream
{
    public final HeaderBuffer headerReader = new HeaderBuffer();
    public byte[] buffer = new byte[1024 * 4];
    public long entryBytesRemaining;
    public boolean finished = false;
    public boolean sawEndOfArchive = false;

    public ZipEntryInputStream(InputStream in)
    {
        super(in);
    }

    /** return entry header */
    public final LocalFileHeader nextEntry() throws IOException
    {
        // Draining goes through this class's read, which stops at the entry's end, so the stream
        // lands on the next header.
        if (entryBytesRemaining > 0) // skip until next file
        {
            do
            {
                ;
            }
            while (read(buffer) != -1);
        }
        // After a short read or an end-of-archive header, every later call returns a placeholder
        // header of nulls, -1 values and false flags.
        if (finished || sawEndOfArchive) return new LocalFileHeader(null, -1L, -1, false, false, null);

        // 30 bytes: fixed-size part of the header
        if (!readHeader(30))
        {
            finished = true;
            return headerReader.build();
        }
        LocalFileHeader header = headerReader.build();
        if (header.endOfArchive)
        {
            sawEndOfArchive = true;
            return header;
        }
        // A stored size of 4294967295, the largest unsigned 32-bit value, is rejected.
        if (header.size == 4294967295L)
        {
            throw new ArchiveFormatException("Files bigger than 4GiB are not supported.");
        }

        int remainingHeaderLength = headerReader.headerLength - 30;
        long required = remainingHeaderLength;
        int length = buffer.length;
        // The buffer doubles until the rest of the header fits: 4096 bytes and a 5000-byte
        // remainder give 8192.
        if (required > length) // grow the buffer to fit the rest of the header
        {
            do
            {
                length += length;
            }
            while (length < required);
            buffer = Arrays.copyOf(buffer, length);
        }
        if (!readHeader(remainingHeaderLength))
        {
            finished = true;
            return headerReader.build();
        }
        LocalFileHeader entry = headerReader.build();
        entryBytesRemaining = entry.size;
        return entry;
    }

    public final boolean readHeader(int sizeToRead) throws IOException
    {
        // At most two reads are tried; if they still come up short, the partial bytes are appended
        // and false is returned, which marks the stream finished.
        int read = Math.max(0, super.read(buffer, 0, sizeToRead));
        if (read != sizeToRead)
        {
            int supposedToBeRead = sizeToRead - read;
            int actual = Math.max(0, super.read(buffer, read, supposedToBeRead));
            if (actual != supposedToBeRead)
            {
                headerReader.append(buffer, 0, read);
                return false;
            }
        }
        headerReader.append(buffer, 0, sizeToRead);
        return true;
    }

    @Override
    public final int read(byte b[]) throws IOException
    {
        return read(b, 0, b.length);
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException
    {
        if (entryBytesRemaining <= 0 || finished) return -1;

        int actual = super.read(b, off, (int) Math.min(entryBytesRemaining, len));
        actual = Math.max(0, actual);
        entryBytesRemaining -= actual;
        // A zero or -1 result from the underlying stream marks the stream finished, so a truncated
        // entry ends all further reading.
        if (actual == 0) finished = true;
        return actual;
    }
}
