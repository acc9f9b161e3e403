/*
 * Keeps one expanded flag that decides what a tap on the main button does, whether the items are
 * visible, and how the button looks. Only expand and collapse change this flag, and each returns
 * early when the menu is already in the requested state, so the listener hears once per real
 * change. The main button or either item may be null, and is then skipped.
 */
package in.belralia.usertimeslotgeofenceattendance.timesheets;

import android.content.res.ColorStateList;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating button that opens and closes a small menu of two more buttons. Tapping the main
 * button toggles the menu; while it is open the main button takes the open colour and turns by 45
 * degrees, and the listener hears of each change.
 */
public class FabMenu {

    public interface OnMenuStateListener {
        void onCollapsed();

        void onExpanded();
    }

    private final FloatingActionButton mainButton;
    private final View firstItem;
    private final View secondItem;
    private final int closedColor;
    private final int openColor;
    private boolean expanded = false;
    private OnMenuStateListener listener;

    public FabMenu(FloatingActionButton mainButton, View firstItem, View secondItem, int closedColor, int openColor) {
        this.mainButton = mainButton;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.closedColor = closedColor;
        this.openColor = openColor;
        // Items start hidden and the button starts in the closed colour, matching expanded =
        // false, so the first tap expands the menu.
        showItems(false);
        if (mainButton != null) {
            mainButton.setBackgroundTintList(ColorStateList.valueOf(closedColor));
            mainButton.setOnClickListener(v -> {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            });
        }
    }

    public void setOnMenuStateListener(OnMenuStateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        showItems(true);
        if (mainButton != null) {
            mainButton.setBackgroundTintList(ColorStateList.valueOf(openColor));
            // The rotation animates to an absolute angle, so repeated toggles alternate between 45
            // and 0 degrees instead of adding up.
            mainButton.animate().rotation(45f).start();
        }
        // The listener is called after visibility and colour have changed, so it already sees the
        // menu open.
        if (listener != null) {
            listener.onExpanded();
        }
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        showItems(false);
        if (mainButton != null) {
            mainButton.setBackgroundTintList(ColorStateList.valueOf(closedColor));
            mainButton.animate().rotation(0f).start();
        }
        if (listener != null) {
            listener.onCollapsed();
        }
    }

    private void showItems(boolean show) {
        // GONE is used rather than INVISIBLE, so hidden items take up no layout space.
        int visibility = show ? View.VISIBLE : View.GONE;
        if (firstItem != null) {
            firstItem.setVisibility(visibility);
        }
        if (secondItem != null) {
            secondItem.setVisibility(visibility);
        }
    }
}
