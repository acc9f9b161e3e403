/*
 * Declares callbacks for an item changing at a position or being removed.
 */
package app.listener;

public interface ItemCallback {
    void onItemChanged(Object item, int position);
    void onItemRemoved(Object item);
}
