/*
 * Reports whether the implementing thread has been told to stop.
 */
package unnamed;

public interface Cancellable
    {
    boolean isCancelled();
    }
