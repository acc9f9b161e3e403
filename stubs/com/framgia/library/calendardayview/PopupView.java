// Stand-in for the framgia CalendarDayView library's PopupView (not served), in the app's modified form: a popup note of the day view.
package com.framgia.library.calendardayview;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framgia.library.calendardayview.data.IPopup;

/**
 * Shows a popup's description with a quote control and two image slots that the listener fills.
 */
public class PopupView extends FrameLayout {

    public interface PopupListener {
        void onPopupClick(PopupView popupView, IPopup popup);

        void onQuoteClick(PopupView popupView, IPopup popup);

        /** Lets the app put its images into the popup's two image views. */
        void onBindImages(PopupView popupView, ImageView imageStart, ImageView imageEnd, IPopup popup);
    }

    private IPopup mPopup;
    private PopupListener mListener;
    private final TextView mDescriptionText;
    private final ImageView mQuoteButton;
    private final ImageView mImageStart;
    private final ImageView mImageEnd;

    public PopupView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(60, 255, 193, 7));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        mImageStart = new ImageView(context);
        row.addView(mImageStart);
        mDescriptionText = new TextView(context);
        mDescriptionText.setTextColor(Color.BLACK);
        row.addView(mDescriptionText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mQuoteButton = new ImageView(context);
        mQuoteButton.setImageResource(android.R.drawable.ic_menu_info_details);
        row.addView(mQuoteButton);
        mImageEnd = new ImageView(context);
        row.addView(mImageEnd);
        addView(row);

        setOnClickListener(v -> {
            if (mListener != null && mPopup != null) {
                mListener.onPopupClick(this, mPopup);
            }
        });
        mQuoteButton.setOnClickListener(v -> {
            if (mListener != null && mPopup != null) {
                mListener.onQuoteClick(this, mPopup);
            }
        });
    }

    public void setListener(PopupListener listener) {
        mListener = listener;
    }

    public void setPopup(IPopup popup) {
        mPopup = popup;
        mDescriptionText.setText(popup.getDescription() == null ? "" : popup.getDescription());
        if (mListener != null) {
            mListener.onBindImages(this, mImageStart, mImageEnd, popup);
        }
    }
}
