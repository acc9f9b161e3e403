/*
 * GridView subclass that can only be built from XML, since it has just the attribute-set
 * constructor. It overrides measuring but keeps the width and height that GridView computes.
 */
package in.belralia.usertimeslotgeofenceattendance.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {
    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        setMeasuredDimension(width, getMeasuredHeight());
    }
}
