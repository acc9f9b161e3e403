// Stand-in for the framgia CalendarDayView library's EventView (not served), in the app's modified form: one event box of the day view.
package com.framgia.library.calendardayview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framgia.library.calendardayview.data.IEvent;

/**
 * Shows an event's time range, work area and description, with a "previous" control and, when
 * the event has a proof, a proof icon. Taps are handed to the listener with the event.
 */
public class EventView extends FrameLayout {

    public interface Listener {
        /** The event box was tapped (also reported through onEventViewClick). */
        void onEventClick(EventView eventView, IEvent event);

        void onEventViewClick(View view, EventView eventView, IEvent event);

        /** The proof icon was tapped. */
        void onProofClick(EventView eventView, IEvent event);

        /** The "previous" control was tapped. */
        void onPreviousEventClick(View view, EventView eventView, IEvent event);
    }

    private IEvent mEvent;
    private Listener mListener;
    private final TextView mTitleText;
    private final TextView mDescriptionText;
    private final ImageView mPreviousButton;
    private final ImageView mProofButton;

    public EventView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(60, 33, 150, 243));
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.BLACK);
        header.addView(mTitleText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mPreviousButton = new ImageView(context);
        mPreviousButton.setImageResource(android.R.drawable.ic_media_previous);
        header.addView(mPreviousButton);
        mProofButton = new ImageView(context);
        mProofButton.setImageResource(android.R.drawable.ic_menu_gallery);
        header.addView(mProofButton);
        column.addView(header);
        mDescriptionText = new TextView(context);
        mDescriptionText.setTextColor(Color.DKGRAY);
        column.addView(mDescriptionText);
        addView(column);

        setOnClickListener(v -> {
            if (mListener != null && mEvent != null) {
                mListener.onEventViewClick(v, this, mEvent);
                mListener.onEventClick(this, mEvent);
            }
        });
        mPreviousButton.setOnClickListener(v -> {
            if (mListener != null && mEvent != null) {
                mListener.onPreviousEventClick(v, this, mEvent);
            }
        });
        mProofButton.setOnClickListener(v -> {
            if (mListener != null && mEvent != null) {
                mListener.onProofClick(this, mEvent);
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Fills the box from the event: "start - end", then the work area when it has one.
     */
    public void setEvent(IEvent event) {
        mEvent = event;
        StringBuilder title = new StringBuilder();
        title.append(timeOf(event.getStartDateTime())).append(" - ").append(timeOf(event.getEndDateTime()));
        if (event.getWorkAreaName() != null) {
            title.append("  ").append(event.getWorkAreaName());
        }
        mTitleText.setText(title);
        mDescriptionText.setText(event.getDescription() == null ? "" : event.getDescription());
        boolean hasProof = event.getProofUri() != null && !event.getProofUri().trim().isEmpty();
        mProofButton.setVisibility(hasProof ? VISIBLE : GONE);
    }

    /**
     * The time part of "date time" text: what follows the last space.
     */
    private static String timeOf(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        String text = dateTime.trim();
        int space = text.lastIndexOf(' ');
        return space >= 0 ? text.substring(space + 1) : text;
    }
}
