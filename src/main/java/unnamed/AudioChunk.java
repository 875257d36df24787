package unnamed;

/**
 * Reusable download slot. Only the first length bytes of data are valid; state is one of STATE_*.
 */
public final class AudioChunk
    {
    public int length = 0;
    public byte[] data = new byte[32768];
    public volatile int state;
    public String url;
    
    public final static int STATE_NULL = 0;
    public final static int STATE_NEW = 1;
    public final static int STATE_DOWNLOADING = 2;
    public final static int STATE_DOWNLOADED = 3;
    
    public AudioChunk(StreamPlayerThread player)
        {
        }
    }
