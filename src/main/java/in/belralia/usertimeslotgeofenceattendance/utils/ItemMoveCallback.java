package in.belralia.usertimeslotgeofenceattendance.utils;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.OffsetListener;

/**
 * Drag-to-reorder for a vertical list: a long press picks a row up, and every step of the drag is
 * reported to the listener as (from, to) adapter positions. Rows cannot be swiped away.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {
    private final OffsetListener listener;

    /**
     * The listener is not checked for null, so a null one fails on the first move.
     */
    public ItemMoveCallback(OffsetListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows move only up and down, and the swipe flags are 0.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the row now sits at target, so the listener has to
        // move the item in the adapter. A long drag arrives as several steps, e.g. 2→3 then 3→4.
        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is disabled (isItemViewSwipeEnabled), so this is never called.
    }
}
