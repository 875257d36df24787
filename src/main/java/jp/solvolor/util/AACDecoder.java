/*
 * Wraps a natively loaded AAC decoder library, loaded once when the class initializes. Each
 * instance owns its own state buffer, and start, decodeStep and stop hand that same buffer to
 * their matching native method.
 */
package jp.solvolor.util;

import unnamed.Cancellable;

public class AACDecoder {

    static {
        System.loadLibrary("AACDecoder");
    }

    /**
     * Opaque storage passed to every native call, fixed at 1024 bytes per instance.
     */
    private byte [] stateBuffer;
    
    public AACDecoder() {
        super();
        this.stateBuffer=new byte[1024];
    }

    public native void startNative(byte[] stateBuffer);
    public native void endNative(byte[] stateBuffer);
    
    public native int stepNative(byte[] stateBuffer, Cancellable cc, byte[] dataBuffer, int dataLength, short[] decodedBuffer);

    public final void start() {
    	startNative(stateBuffer);
    }
    
    public final void stop() {
    	endNative(stateBuffer);
    }

    // Runs one native decoding step over the given data into decodedBuffer.
    public final int decodeStep(Cancellable cc, byte[] data, int data_len, short[] decodedBuffer) {
        return stepNative(stateBuffer, cc, data, data_len, decodedBuffer);
    }
    
    
}
