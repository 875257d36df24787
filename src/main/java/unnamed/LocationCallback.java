/*
 * Receives progress stages and GPS signal readings from the location worker thread.
 */
package unnamed;

public interface LocationCallback {
    void onStage(int stage);

    void onSignal(int satelliteCount, int maxSnr);
}
