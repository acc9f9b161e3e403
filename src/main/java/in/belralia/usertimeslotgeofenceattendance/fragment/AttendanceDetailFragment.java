/*
 * Shows one attendance record in a bottom sheet. onViewCreated reads the record, the person and an
 * admin flag from the arguments into fields, fills the views, and hides any image, break list, map
 * button or edit button that has nothing to show. onClick reads those same fields and dispatches
 * by view id: it marks a public holiday through the parent PersonProfileFragment, previews a punch
 * image, or opens the map activity. The edit button goes through LeaveAttendanceChecker, which
 * calls back into openEditDialog; that method opens the edit dialog and dismisses this sheet.
 * Clicks therefore assume onViewCreated has already run with a populated "AttendanceModel"
 * argument.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BreakAdapter2;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.activity.DisplayAttendancePositionOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceType;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.LeaveAttendanceChecker;

import java.util.ArrayList;

public class AttendanceDetailFragment extends BottomSheetDialogFragment implements View.OnClickListener
{
    /**
     * Filled only in onViewCreated from the "AttendanceModel", "PersonModel" and "IsAdminUser"
     * arguments. The display code and most click branches read attendanceModel directly, so that
     * argument must be supplied.
     */
    private AttendanceModel attendanceModel = null;
    private PersonModel personModel = null;
    /**
     * Defaults to false when the argument is absent. It only decides whether the edit button stays
     * visible.
     */
    private boolean adminUser = false;

    /**
     * Returning true marks every touch on the sheet's root view as handled, so it is not passed on
     * to parent views.
     */
    private static boolean consumeTouch(View v, MotionEvent event)
    {
        return true;
    }

    /**
     * The bundle is stored as the fragment's arguments and is read back in onViewCreated under the
     * keys "AttendanceModel", "PersonModel" and "IsAdminUser".
     */
    public static AttendanceDetailFragment newInstance(Context context, Bundle bundle)
    {
        AttendanceDetailFragment attendanceDetailFragment = new AttendanceDetailFragment();
        attendanceDetailFragment.setArguments(bundle);
        return attendanceDetailFragment;
    }

    //This will show Attendance edit dialog
    private void openEditDialog(String selectedDateStr, boolean isPublicHoliday)
    {
        // requireActivity() below throws IllegalStateException when the fragment is not attached,
        // so the guard returns before it is reached.
        if(!isAdded())
            return;
        else
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable("PersonModel", personModel);
            bundle.putString("SelectedDate", selectedDateStr);
            bundle.putBoolean("IsPublicHoliday", isPublicHoliday);

            // The parameters match the callback passed to
            // LeaveAttendanceChecker.checkAttendanceDate: the checked date string and whether that
            // date is a public holiday. Both are forwarded to the edit dialog together with the
            // person.
            final DialogFragment attendanceEditFragment = AttendanceEditFragment.newInstance(requireActivity(), bundle);
            // The dialog is shown through the activity's fragment manager rather than this sheet's
            // child manager, so it is not tied to this sheet, which dismiss() removes next.
            attendanceEditFragment.show(requireActivity().getSupportFragmentManager(), "EditAttendanceDialogFragment");
            attendanceEditFragment.setCancelable(true);
            dismiss();//close the bottom sheet dialog
        }
    }

    @Override
    public void onClick(View view)
    {
        // Each id tested here has this fragment registered as its click listener at the end of
        // onViewCreated.
        int viewId = view.getId();
        if(viewId == R.id.public_holiday_mark_icon_imageview)
        {
            // The click only acts when this sheet is a child of PersonProfileFragment; in any
            // other host it does nothing. The sheet passes itself as the third argument.
            if(AttendanceDetailFragment.this.getParentFragment() != null &&
                    AttendanceDetailFragment.this.getParentFragment() instanceof PersonProfileFragment)//This condition verified, this fragment invoked from PersonProfileFragment
            {
                //Invoke marking public holiday on selected attendance date
                ((PersonProfileFragment)AttendanceDetailFragment.this.getParentFragment()).markPublicHoliday(attendanceModel, null, AttendanceDetailFragment.this);
            }
        }
        else if(viewId == R.id.punch_in_image_imageview)
        {
            // TextUtils.isEmpty treats null and "" alike, so a preview opens only when an image
            // path is stored.
            if (!TextUtils.isEmpty(attendanceModel.getPunchInImage()) && isAdded())
            {
                CommonMethods.showImagePreview(requireActivity(), attendanceModel.getPunchInImage());
            }
        }
        else if(viewId == R.id.punch_out_image_imageview)
        {
            if (!TextUtils.isEmpty(attendanceModel.getPunchOutImage()) && isAdded())
            {
                CommonMethods.showImagePreview(requireActivity(), attendanceModel.getPunchOutImage());
            }
        }
        else if(viewId == R.id.map_button)
        {
            if (attendanceModel != null)
            {
                // A location counts when at least one of the punch-in or punch-out pairs has both
                // coordinates non-zero. For example, punch-in (12.9, 77.5) with punch-out (0, 0)
                // passes on the first pair and opens the map.
                if ((attendanceModel.getPunchInLatitude() != 0 && attendanceModel.getPunchInLongitude() != 0) ||
                        (attendanceModel.getPunchOutLatitude() != 0 && attendanceModel.getPunchOutLongitude() != 0))
                {
                    if (isAdded())
                    {
                        Bundle args = new Bundle();
                        // The map activity receives a list, so the single record is wrapped in a
                        // one-element list and sent along with the person.
                        ArrayList<AttendanceModel> attendanceModelList = new ArrayList<>();
                        attendanceModelList.add(attendanceModel);
                        args.putSerializable("PersonModel", personModel);
                        args.putSerializable("AttendanceList", attendanceModelList);
                        Intent intent = new Intent(requireActivity(), DisplayAttendancePositionOnMapActivity.class);
                        intent.putExtras(args);
                        requireActivity().startActivity(intent);
                    }
                }
                else
                    CommonMethods.showToast("No geo-location found.");
            }
        }
        else if(viewId == R.id.edit_attendance_button)
        {
            // The date is checked for holidays and non-working days first. openEditDialog runs
            // only through the method-reference callback given to the checker.
            if(isAdded())
            {
                /* Check for selected date holiday and/or non-working day
                     before opening attendance dialog
                */
                LeaveAttendanceChecker.checkAttendanceDate(requireActivity(),
                        personModel,
                        attendanceModel.getDate(),
                        false,
                        this::openEditDialog);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_attendance_detail_layout, container, false);
        view.setOnTouchListener((v, event) -> consumeTouch(v, event));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read here rather than in onCreate, so the fields are set just before the
        // views that use them are filled.
        if (getArguments() != null)
        {
            attendanceModel = (AttendanceModel) getArguments().getSerializable("AttendanceModel");
            personModel = (PersonModel) getArguments().getSerializable("PersonModel");
            adminUser = getArguments().getBoolean("IsAdminUser", false);
        }

        ImageView publicHolidayMarkIconImageView = view.findViewById(R.id.public_holiday_mark_icon_imageview);
        TextView selectedDateTextView = view.findViewById(R.id.selected_date_textview);
        ImageView punchInImageView = view.findViewById(R.id.punch_in_image_imageview);
        TextView punchInTimeTextView = view.findViewById(R.id.punch_in_time_textview);
        ImageView punchOutImageView = view.findViewById(R.id.punch_out_image_imageview);
        TextView punchOutTimeTextView = view.findViewById(R.id.punch_out_time_textview);
        TextView totalHoursTextView = view.findViewById(R.id.total_hours_textview);
        TextView breakLabel = view.findViewById(R.id.break_label);
        LinearLayout gracePeriodLayout = view.findViewById(R.id.grace_period_layout);
        TextView gracePeriodTextView = view.findViewById(R.id.grace_period_textview);
        TextView overTimeTextView = view.findViewById(R.id.overtime_textview);
        TextView statusTextView = view.findViewById(R.id.status_textview);
        Button mapButton = view.findViewById(R.id.map_button);
        Button editAttendanceButton = view.findViewById(R.id.edit_attendance_button);
        LinearLayout breakLayout = view.findViewById(R.id.break_layout);//Wrap break recycler view

        //Show break data
        if(attendanceModel.getBreakList() == null || attendanceModel.getBreakList().isEmpty() || !isAdded())
        {
            //break list is empty or fragment not added, hide it
            breakLayout.setVisibility(View.GONE);//hide break list empty
            // The break section shows when the list has entries and the fragment is attached; when
            // it is hidden, no adapter is created.
            breakLabel.setVisibility(View.GONE);//hide break label
        }
        else
        {
            // The adapter is built only in this branch, where the break list is known to be
            // non-empty.
            RecyclerView breakRecyclerView = view.findViewById(R.id.break_recycler_view);//Breaks wrapper used to set heading label
            breakRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));//Set Recycler view layout manager / adapter
            // Fixed size tells RecyclerView that adapter updates do not change its own dimensions,
            // which avoids a relayout of the sheet.
            breakRecyclerView.setHasFixedSize(true);
            // The adapter receives the model's own break list rather than a copy made here.
            BreakAdapter2 breakAdapter = new BreakAdapter2(requireActivity(), attendanceModel.getBreakList());
            breakRecyclerView.setAdapter(breakAdapter);

            breakLabel.setVisibility(View.VISIBLE);//show break label
        }

        //This icon/button will be clicked to mark selected date as pubic holiday
        //Hide it when there is neither punch in nor punch out time
        if(TextUtils.isEmpty(attendanceModel.getPunchInTime()) && TextUtils.isEmpty(attendanceModel.getPunchOutTime()))
            publicHolidayMarkIconImageView.setVisibility(View.GONE);

        //Set attendance data - start
        selectedDateTextView.setText(attendanceModel.getDate());

        // The image loads only when the path is non-blank after trimming; otherwise the view is
        // hidden, so a blank path can never reach the preview click in onClick.
        if(attendanceModel.getPunchInImage() != null && !attendanceModel.getPunchInImage().trim().isEmpty() && isAdded())
            CommonMethods.loadImage(requireActivity(), attendanceModel.getPunchInImage(), punchInImageView, ContextCompat.getDrawable(requireActivity(), R.drawable.ic_baseline_image_24));
        else
            punchInImageView.setVisibility(View.GONE);

        if(attendanceModel.getPunchOutImage() != null && !attendanceModel.getPunchOutImage().trim().isEmpty() && isAdded())
            CommonMethods.loadImage(requireActivity(), attendanceModel.getPunchOutImage(), punchOutImageView, ContextCompat.getDrawable(requireActivity(), R.drawable.ic_baseline_image_24));
        else
            punchOutImageView.setVisibility(View.GONE);

        // Only null is shown as "N/A"; a non-null time string is displayed as it is.
        if(attendanceModel.getPunchInTime() != null)
            punchInTimeTextView.setText(attendanceModel.getPunchInTime());
        else
            punchInTimeTextView.setText("N/A");

        if(attendanceModel.getPunchOutTime() != null)
            punchOutTimeTextView.setText(attendanceModel.getPunchOutTime());
        else
            punchOutTimeTextView.setText("N/A");

        //Check total working hours calculated
        if(attendanceModel.getPunchInTime() != null && attendanceModel.getPunchOutTime() != null)
        {
            // Total hours appear only when both punch times are non-null and the total is
            // non-empty. For example, "8:30" becomes "8:30", a space, then the hours string
            // resource.
            if(!TextUtils.isEmpty(attendanceModel.getTotalWorkingHours()))
                totalHoursTextView.setText(attendanceModel.getTotalWorkingHours().concat(" ").concat(getString(R.string.hours)));
            else
                totalHoursTextView.setText("N/A");
        }
        else
            totalHoursTextView.setText("N/A");


        // Overtime needs both punch times and a type equal to PRESENT_DAY, ignoring case;
        // getType() must be non-null here. The value is cast to int before it is compared and
        // formatted, so any value that casts to 0 shows "N/A".
        if(attendanceModel.getPunchInTime() != null && attendanceModel.getPunchOutTime() != null)
        {
            if(attendanceModel.getType().equalsIgnoreCase(AttendanceType.PRESENT_DAY.getValue()))
            {
                if((int)attendanceModel.getOverTimeInMinutes() != 0)
                    overTimeTextView.setText(CommonMethods.formatMinutes((int)attendanceModel.getOverTimeInMinutes()).concat(" ").concat(getString(R.string.hours)));
                else
                    overTimeTextView.setText("N/A");
            }
            else
                overTimeTextView.setText("N/A");
        }
        else
            overTimeTextView.setText("N/A");

        //Check attendance sub type
        if(!TextUtils.isEmpty(attendanceModel.getSubType()))
        {
            // With type T and sub type S: a public holiday or non-working day S gives "T ( S )", a
            // LEAVE_DAY type gives S alone, any other pair gives "T & S", and an empty S gives T
            // alone.
            if (attendanceModel.getSubType().equalsIgnoreCase(AttendanceType.PUBLIC_HOLIDAY.getValue()) ||
                    attendanceModel.getSubType().equalsIgnoreCase(AttendanceType.NON_WORKING_DAY.getValue()))
            {
                statusTextView.setText(attendanceModel.getType().concat(" ( ").concat(attendanceModel.getSubType()).concat(" )"));
            }
            else if(attendanceModel.getType().equalsIgnoreCase(AttendanceType.LEAVE_DAY.getValue()))
            {
                statusTextView.setText(attendanceModel.getSubType());
            }
            else
            {
                statusTextView.setText(attendanceModel.getType().concat(" & ").concat(attendanceModel.getSubType()));
            }
        }
        else
            statusTextView.setText(attendanceModel.getType());

        //Show map button only when a geo-location is available
        if((attendanceModel.getPunchInLatitude() == 0 && attendanceModel.getPunchInLongitude() == 0) &&
                (attendanceModel.getPunchOutLatitude() == 0 && attendanceModel.getPunchOutLongitude() == 0))
            mapButton.setVisibility(View.GONE);
        else
            mapButton.setVisibility(View.VISIBLE);

        //Set grace period
        gracePeriodLayout.setVisibility(attendanceModel.isGracePeriodApplied() ? View.VISIBLE : View.GONE);
        // The layout's visibility and this text depend on the same flag, so the text is set only
        // when it can be seen. For example, 10 minutes gives "10 min".
        if(attendanceModel.isGracePeriodApplied())
            gracePeriodTextView.setText(String.format("%s min", attendanceModel.getGracePeriodAddedInMinutes()));
        //Set attendance data - end

        if (!adminUser)
            editAttendanceButton.setVisibility(View.GONE);

        //Set on click listener
        mapButton.setOnClickListener(this);
        // Listeners are attached even to views hidden above. Hidden views receive no clicks, so
        // onClick only sees the ids of visible views.
        editAttendanceButton.setOnClickListener(this);
        punchInImageView.setOnClickListener(this);
        punchOutImageView.setOnClickListener(this);
        publicHolidayMarkIconImageView.setOnClickListener(this);
    }
}
