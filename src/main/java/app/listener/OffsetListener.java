package app.listener;

public interface OffsetListener {

    /**
     * Receives the adapter positions a dragged item moves from and to.
     */
    void onItemMoved(int fromPosition, int toPosition);
}
