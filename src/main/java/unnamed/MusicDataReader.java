/*
 * Reads an HTTP body of known length into the chunk that the owning download thread is filling.
 * The chunk's array grows when the body is larger; for example, a 40000-byte body replaces the
 * default 32768-byte array. The array is returned only when exactly contentLength bytes have
 * arrived. A non-positive length, an early end of stream, cancellation or any exception yields
 * null.
 */
package unnamed;

import java.io.InputStream;

final class MusicDataReader implements ContentReader
    {
    private DownloadThread owner;
    
    MusicDataReader(DownloadThread owner)
        {
        this.owner = owner;
        }
    
    @Override
    public final byte[] read(Cancellable cancellable, InputStream input, int contentLength)
        {
        if (contentLength <= 0)
            return null;
        
        try
            {
            if (owner.currentChunk.data == null || owner.currentChunk.data.length < contentLength)
                owner.currentChunk.data = new byte[contentLength];
            
            // length also serves as the write offset, so each read continues where the last one
            // stopped.
            owner.currentChunk.length = 0;
            while (!owner.cancelled)
                {
                int len = input.read(owner.currentChunk.data,
                                     owner.currentChunk.length,
                                     contentLength - owner.currentChunk.length);
                if (len < 0)
                    return (owner.currentChunk.length == 0 || contentLength != owner.currentChunk.length) ?
                            null : owner.currentChunk.data;
                
                owner.currentChunk.length += len;
                if (owner.currentChunk.length == contentLength)
                    return owner.currentChunk.data;
                }
            }
        catch (Throwable ignore)
            {}
        return null;
        }
    }
