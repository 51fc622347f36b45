// Stand-in for the asset-pack library's zip format error.
package app.split;

import java.io.IOException;

public final class ArchiveFormatException extends IOException
{
    public ArchiveFormatException(String message)
    {
        super(message);
    }
}
