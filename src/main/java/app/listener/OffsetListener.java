package app.listener;

public interface OffsetListener {

    /**
     * Receives the new horizontal and vertical offsets as a pair.
     */
    void onOffsetChanged(int offsetX, int offsetY);
}
