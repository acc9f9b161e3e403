// Stand-in for the framgia CalendarDayView library's CdvDecoration (not served): makes the views the day view places.
package com.framgia.library.calendardayview.decoration;

import android.graphics.Rect;

import com.framgia.library.calendardayview.EventView;
import com.framgia.library.calendardayview.PopupView;
import com.framgia.library.calendardayview.data.IEvent;
import com.framgia.library.calendardayview.data.IPopup;

/**
 * Builds the view for an event or popup that the day view puts into eventBound.
 */
public interface CdvDecoration {

    EventView getEventView(IEvent event, Rect eventBound, int hourHeight, int separateHeight);

    PopupView getPopupView(IPopup popup, Rect eventBound, int hourHeight, int separateHeight);
}
