// Stand-in for the framgia CalendarDayView library's CdvDecorationDefault (not served), in the app's modified form: the default views and their listeners.
package com.framgia.library.calendardayview.decoration;

import android.content.Context;
import android.graphics.Rect;

import com.framgia.library.calendardayview.EventView;
import com.framgia.library.calendardayview.PopupView;
import com.framgia.library.calendardayview.data.IEvent;
import com.framgia.library.calendardayview.data.IPopup;

/**
 * Makes plain event and popup views and gives each the listener set here.
 */
public class CdvDecorationDefault implements CdvDecoration {

    private final Context mContext;
    private EventView.Listener mEventListener;
    private PopupView.PopupListener mPopupListener;

    public CdvDecorationDefault(Context context) {
        mContext = context;
    }

    public void setEventListener(EventView.Listener listener) {
        mEventListener = listener;
    }

    public void setPopupListener(PopupView.PopupListener listener) {
        mPopupListener = listener;
    }

    @Override
    public EventView getEventView(IEvent event, Rect eventBound, int hourHeight, int separateHeight) {
        EventView eventView = new EventView(mContext);
        eventView.setListener(mEventListener);
        eventView.setEvent(event);
        return eventView;
    }

    @Override
    public PopupView getPopupView(IPopup popup, Rect eventBound, int hourHeight, int separateHeight) {
        PopupView popupView = new PopupView(mContext);
        popupView.setListener(mPopupListener);
        popupView.setPopup(popup);
        return popupView;
    }
}
