/*
 * Bottom sheet that shows the outcome of an attempt: a success or fail icon picked from the title,
 * the message, and the person's photo, name and branch. It also records the person's last login
 * through AttendanceApplication. newInstance fills the arguments that onViewCreated reads. A
 * main-thread handler closes the sheet after three seconds; onStop removes the pending close and
 * onStart posts it again. Closing asks a ContinuousFaceRecognitionActivity host to retry its scan,
 * then dismisses the sheet.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.res.DrawableIds;
import app.res.MoreResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.belralia.usertimeslotgeofenceattendance.activity.ContinuousFaceRecognitionActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.ResultStatus;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

public class ResultDialogFragment extends BottomSheetDialogFragment {

    /**
     * handler and r are both set in onViewCreated, so onStart and onStop do nothing until the view
     * has been created once.
     */
    private Handler handler;
    private Runnable r;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // setStyle runs in onCreate, before the dialog is built, so the custom dialog style takes
        // effect.
        setStyle(STYLE_NORMAL, MoreResourceIds.dialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds.dialogResult,
                container, false);
        // consumeTouch returns true, so touches that reach the root are handled here and are not
        // passed on to the parent.
        view.setOnTouchListener(ResultDialogFragment::consumeTouch);
        return view;
    }

    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String title = "";
        String message = "";
        PersonModel employeeModel = null;
        // With no arguments, title and message stay empty and there is no person, so the icon and
        // background are cleared and the person views keep their layout defaults.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
            employeeModel = (PersonModel) getArguments().getSerializable("employeeModel");
        }

        ConstraintLayout mainContent = view.findViewById(ViewIds.mainContent);

        ImageView resultIcon = view.findViewById(ViewIds.ivResult);
        ImageView ivEmployee = view.findViewById(ViewIds.ivEmployee);
        TextView tvName = view.findViewById(ViewIds.tvName);
        TextView tvBranch = view.findViewById(ViewIds.tvBranch);
        TextView resultTxt = view.findViewById(ViewIds.tvResult);

        if (employeeModel != null) {
            // The photo loads only while attached and only when the image path is not blank after
            // trimming; otherwise ivEmployee keeps its layout image.
            if (isAdded() && !employeeModel.getProfileImage().trim().isEmpty()) {
                CommonMethods.loadImage(requireActivity(), employeeModel.getProfileImage(),
                        ivEmployee, ContextCompat.getDrawable(requireActivity(), DrawableIds.profilePlaceholder));
            }

            tvName.setText(employeeModel.getName());
            // The branch name is wrapped in brackets, e.g. North becomes "( North )".
            tvBranch.setText("( ".concat(employeeModel.getWorkForBranchName()).concat(" )"));
        }


        // The title is matched case-insensitively against the enum names, so "success" and
        // "SUCCESS" both choose the success icon and background; any other title, or null, clears
        // both.
        if (title != null && title.equalsIgnoreCase(ResultStatus.SUCCESS.toString())) {
            resultIcon.setImageDrawable(ContextCompat.getDrawable(AttendanceApplication.getAppContext(), DrawableIds.iconSuccess));
            resultTxt.setBackground(ContextCompat.getDrawable(AttendanceApplication.getAppContext(), DrawableIds.bgSuccess));
        } else if (title != null && title.equalsIgnoreCase(ResultStatus.FAIL.toString())) {
            resultIcon.setImageDrawable(ContextCompat.getDrawable(AttendanceApplication.getAppContext(), DrawableIds.iconFail));
            resultTxt.setBackground(ContextCompat.getDrawable(AttendanceApplication.getAppContext(), DrawableIds.bgFail));
        } else {
            resultIcon.setImageDrawable(null);
            resultTxt.setBackground(null);
        }

        if (employeeModel != null) {
            // This runs each time the view is created, so a recreated sheet updates the last login
            // again.
            AttendanceApplication.updateLastLogin(employeeModel.getFirebaseKey());
        }
        resultTxt.setText(message);

        // Close the dialog automatically after three seconds
        handler = new Handler(Looper.getMainLooper());
        // onStart removes this first post and posts it again right away, so the three seconds
        // count from each start, and coming back to the sheet restarts the full delay.
        r = this::closeDialog;
        // The post is removed when the sheet stops and posted again when it starts.
        handler.postDelayed(r, 3000);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (handler != null) {
            // Removing before posting keeps at most one close pending.
            handler.removeCallbacks(r);
            handler.postDelayed(r, 3000);
        }
    }

    @Override
    public void onStop() {
        if (handler != null) {
            handler.removeCallbacks(r);
        }
        super.onStop();
    }

    private void closeDialog() {
        if (isAdded()) {
            // isAdded guards requireActivity. Only a ContinuousFaceRecognitionActivity host is
            // told to retry, and the sheet is dismissed in every case.
            if (requireActivity() instanceof ContinuousFaceRecognitionActivity) {
                ((ContinuousFaceRecognitionActivity) requireActivity()).onRetryScan();
            }
        }
        dismiss();
    }

    /**
     * The bundle is read in onViewCreated under the keys "title" and "message" and a serializable
     * "employeeModel".
     */
    public static ResultDialogFragment newInstance(Bundle bundle) {
        ResultDialogFragment myFragment = new ResultDialogFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }
}
