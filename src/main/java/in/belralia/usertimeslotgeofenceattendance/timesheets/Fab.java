package in.belralia.usertimeslotgeofenceattendance.timesheets;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class Fab extends FloatingActionButton {

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides hide() so that calling it only makes the button invisible, keeping its layout space.
     */
    @Override
    public void hide() {
        this.setVisibility(INVISIBLE);
    }
}
