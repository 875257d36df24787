/*
 * Holds one decoded PCM block; only the first validSamples entries of pcm are meaningful.
 */
package unnamed;

final class DecodedBuffer
    {
    short[] pcm = new short[960000];
    int validSamples;
    
    DecodedBuffer(StreamPlayerThread player)
        {
        }
    }
