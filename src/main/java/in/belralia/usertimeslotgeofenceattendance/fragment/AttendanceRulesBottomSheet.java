/*
 * Shows a static rules sheet whose text comes from a format string resource with the values 5 and
 * 15 filled in, rendered as HTML once the view exists.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

public class AttendanceRulesBottomSheet extends BottomSheetDialogFragment
{
    public static AttendanceRulesBottomSheet newInstance()
    {
        return new AttendanceRulesBottomSheet();
    }

    /**
     * Uses getView(), so it works only after onCreateView has returned the view; onViewCreated
     * calls it at that point. The id break_label is looked up within this sheet's own layout.
     */
    private void showRulesText()
    {
        TextView noteTextView = getView().findViewById(R.id.break_label);
        // The format string takes two placeholders, filled with 5 and 15 in that order, and the
        // result is parsed as HTML before display.
        noteTextView.setText(CommonMethods.fromHtml(String.format(getString(R.string.attendance_rules_text), 5, 15)));
    }

    /**
     * Returning true marks every touch on the root view as handled, so it is not passed on to
     * parent views.
     */
    private static boolean consumeTouch(View v, MotionEvent event)
    {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_attendance_rules_bottom_sheet, container, false);
        view.setOnTouchListener((v, event) -> consumeTouch(v, event));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        showRulesText();
    }
}
