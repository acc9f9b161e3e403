/*
 * Shows a person's profile screen in a fragment and lets the user replace the profile photo. The
 * person arrives as a Serializable argument. bindViews looks up the views, keeps the weekly
 * time-slot views in fields, and schedules a ProfileTask on a Timer with the remaining views.
 * fillTimeSlots marks each weekday as worked or off and builds the days-off summary. Tapping the
 * edit icon opens ImagePickerActivity for camera or gallery, and the picked image returns through
 * onActivityResult under request code 269; the upload then runs as a chain of Firebase callbacks
 * that stores the file, fetches its download URL, merges URL and file name into the employee
 * record, and hides the progress dialog shown at the start.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LocationAdapter4;
import in.belralia.usertimeslotgeofenceattendance.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import in.belralia.usertimeslotgeofenceattendance.activity.ImagePickerActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

/**
 * The fragment is also the click listener for its own edit-image icon. The fields below are filled
 * by bindViews and read by fillTimeSlots and the upload callbacks, so those must run after
 * onViewCreated.
 */
public class UserProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * Read from the "PersonModel" argument in bindViews and null until then; uploadProfileImage
     * dereferences it when it builds the storage path, so an upload needs it set.
     */
    PersonModel person;
    ImageView profileImageView;
    /**
     * Storage file name, chosen in uploadProfileImage and read again in onImageUrlReady once the
     * download URL arrives, so it carries state across the asynchronous steps; it starts empty.
     */
    private String profileImageName = "";

    TextView instructionText;

    /**
     * One view per weekday for each column of the schedule table. fillTimeSlots picks the set by
     * the slot's day name, so each row of seven fields has to stay in step with the seven day
     * strings there.
     */
    private TextView mondayLabel, tuesdayLabel, wednesdayLabel, thursdayLabel, fridayLabel, saturdayLabel, sundayLabel;
    private TextView mondayFromTime, tuesdayFromTime, wednesdayFromTime, thursdayFromTime, fridayFromTime, saturdayFromTime, sundayFromTime;
    private TextView mondayToTime, tuesdayToTime, wednesdayToTime, thursdayToTime, fridayToTime, saturdayToTime, sundayToTime;
    private TextView mondayHours, tuesdayHours, wednesdayHours, thursdayHours, fridayHours, saturdayHours, sundayHours;
    /**
     * bindViews disables these checkboxes, so they only display the model's half-day flag.
     */
    private CheckBox mondayHalfDay, tuesdayHalfDay, wednesdayHalfDay, thursdayHalfDay, fridayHalfDay, saturdayHalfDay, sundayHalfDay;
    private TextView mondayHalfDayHours, tuesdayHalfDayHours, wednesdayHalfDayHours, thursdayHalfDayHours, fridayHalfDayHours, saturdayHalfDayHours, sundayHalfDayHours;
    /**
     * Receives the days-off sentence from fillTimeSlots; it is left untouched when every listed
     * day has a slot.
     */
    TextView timeSlotSummary;

    // Releases map resources when a location row is recycled
    final RecyclerView.RecyclerListener recyclerListener = UserProfileFragment::clearMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is not called for this fragment, and the sync and
        // logout items would stay visible while it is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        view.setOnTouchListener(UserProfileFragment::consumeTouch);
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.window_background));
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // The listener removes itself first, so the reveal plays only on the first layout
                // pass and not on every later relayout.
                view.removeOnLayoutChangeListener(this);
                int cx = 20;
                int cy = 20;
                // i2 and i3 are the new right and bottom edges in the parent, which equal width
                // and height when the view sits at 0,0. For a 1080 by 1920 view, hypot gives about
                // 2202, while the far corner is about 2175 from the start point (20, 20), so the
                // finished circle covers the whole view.
                int finalRadius = (int) Math.hypot(i2, i3);
                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
                // The radius grows from 0 over 500 ms, and a decelerate factor of 2 makes it open
                // quickly and slow down near the end.
                anim.setInterpolator(new DecelerateInterpolator(2f));
                anim.setDuration(500);
                anim.start();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        bindViews(view);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu belongs to the host as well, so an item it doesn't contain comes back null;
        // each item is hidden only when present.
        MenuItem item = menu.findItem(R.id.syncButton);
        if (item != null) {
            item.setVisible(false);
        }
        MenuItem item1 = menu.findItem(R.id.logoutButton);
        if (item1 != null) {
            item1.setVisible(false);
        }
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_profile));
        if (isAdded()) {
            // Only a UserDashboardActivity host gets this toolbar as its action bar with an up
            // arrow; under any other host the title and navigation listener are still set on the
            // toolbar.
            if (requireActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            // This comes after setSupportActionBar because the action bar wrapper installs its own
            // navigation listener on the toolbar; setting this one last makes the up arrow call
            // goBack.
            toolbar.setNavigationOnClickListener(this::goBack);
        }
    }

    private void bindViews(View view) {
        // With no arguments, or no person under the "PersonModel" key, the method returns before
        // any view is looked up, which leaves every day field null; fillTimeSlots must not run in
        // that state.
        if (getArguments() != null) {
            person = (PersonModel) getArguments().getSerializable("PersonModel");
            if (person == null) {
                return;
            }

            CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);
            // The name becomes the collapsing title, and the transparent expanded color hides it
            // while the header is open, so it only shows in the collapsed toolbar.
            collapsingToolbarLayout.setTitle(person.getName());
            if (isAdded()) {
                collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(requireActivity(), android.R.color.transparent));
            }

            profileImageView = view.findViewById(R.id.profileImageView);
            ImageView editeProfileImageView = view.findViewById(R.id.imageEdit);
            TextView nameText = view.findViewById(R.id.nameText);
            TextView mobileNoText = view.findViewById(R.id.mobileNoText);
            TextView dobText = view.findViewById(R.id.dobText);
            TextView emailText = view.findViewById(R.id.emailText);
            TextView passwordText = view.findViewById(R.id.passwordText);
            TextView designationText = view.findViewById(R.id.designationText);
            TextView workForBranchNameText = view.findViewById(R.id.workForBranchNameText);
            CardView cardAccessRights = view.findViewById(R.id.accessRightCardRoot);
            TextView timeSlotRequiredText = view.findViewById(R.id.timeSlotRequiredText);
            TextView amountText = view.findViewById(R.id.amountText);
            TextView amountLabel = view.findViewById(R.id.amountLabel);
            TextView overTimeText = view.findViewById(R.id.overTimeText);
            CardView cardTimeSlot = view.findViewById(R.id.timeSlotCard);
            mondayLabel = view.findViewById(R.id.mondayLabel);
            tuesdayLabel = view.findViewById(R.id.tuesdayLabel);
            wednesdayLabel = view.findViewById(R.id.wednesdayLabel);
            thursdayLabel = view.findViewById(R.id.thursdayLabel);
            fridayLabel = view.findViewById(R.id.fridayLabel);
            saturdayLabel = view.findViewById(R.id.saturdayLabel);
            sundayLabel = view.findViewById(R.id.sundayLabel);
            mondayFromTime = view.findViewById(R.id.mondayFromTime);
            tuesdayFromTime = view.findViewById(R.id.tuesdayFromTime);
            wednesdayFromTime = view.findViewById(R.id.wednesdayFromTime);
            thursdayFromTime = view.findViewById(R.id.thursdayFromTime);
            fridayFromTime = view.findViewById(R.id.fridayFromTime);
            saturdayFromTime = view.findViewById(R.id.saturdayFromTime);
            sundayFromTime = view.findViewById(R.id.sundayFromTime);
            mondayToTime = view.findViewById(R.id.mondayToTime);
            tuesdayToTime = view.findViewById(R.id.tuesdayToTime);
            wednesdayToTime = view.findViewById(R.id.wednesdayToTime);
            thursdayToTime = view.findViewById(R.id.thursdayToTime);
            fridayToTime = view.findViewById(R.id.fridayToTime);
            saturdayToTime = view.findViewById(R.id.saturdayToTime);
            sundayToTime = view.findViewById(R.id.sundayToTime);
            mondayHours = view.findViewById(R.id.mondayHours);
            tuesdayHours = view.findViewById(R.id.tuesdayHours);
            wednesdayHours = view.findViewById(R.id.wednesdayHours);
            thursdayHours = view.findViewById(R.id.thursdayHours);
            fridayHours = view.findViewById(R.id.fridayHours);
            saturdayHours = view.findViewById(R.id.saturdayHours);
            sundayHours = view.findViewById(R.id.sundayHours);
            mondayHalfDay = view.findViewById(R.id.mondayHalfDay);
            tuesdayHalfDay = view.findViewById(R.id.tuesdayHalfDay);
            wednesdayHalfDay = view.findViewById(R.id.wednesdayHalfDay);
            thursdayHalfDay = view.findViewById(R.id.thursdayHalfDay);
            fridayHalfDay = view.findViewById(R.id.fridayHalfDay);
            saturdayHalfDay = view.findViewById(R.id.saturdayHalfDay);
            sundayHalfDay = view.findViewById(R.id.sundayHalfDay);
            mondayHalfDayHours = view.findViewById(R.id.mondayHalfDayHours);
            tuesdayHalfDayHours = view.findViewById(R.id.tuesdayHalfDayHours);
            wednesdayHalfDayHours = view.findViewById(R.id.wednesdayHalfDayHours);
            thursdayHalfDayHours = view.findViewById(R.id.thursdayHalfDayHours);
            fridayHalfDayHours = view.findViewById(R.id.fridayHalfDayHours);
            saturdayHalfDayHours = view.findViewById(R.id.saturdayHalfDayHours);
            sundayHalfDayHours = view.findViewById(R.id.sundayHalfDayHours);
            // The checkboxes show the schedule's half-day flag, but the user can't toggle them.
            mondayHalfDay.setEnabled(false);
            tuesdayHalfDay.setEnabled(false);
            wednesdayHalfDay.setEnabled(false);
            thursdayHalfDay.setEnabled(false);
            fridayHalfDay.setEnabled(false);
            saturdayHalfDay.setEnabled(false);
            sundayHalfDay.setEnabled(false);
            timeSlotSummary = view.findViewById(R.id.timeSlotSummaryText);
            CardView cardRoot = view.findViewById(R.id.modulesCardRoot);
            TextView timeSlotRightsCountText = view.findViewById(R.id.timeSlotRightsCountText);

            LinearLayout geofenceContentLayout = view.findViewById(R.id.geofenceContentLayout);
            RecyclerView recyclerView = view.findViewById(R.id.locationsRecyclerView);
            // setHasFixedSize tells RecyclerView that adapter changes don't change its own size,
            // so it can skip a full relayout on updates; the linear manager stacks rows
            // vertically.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            TextView allowMarkAttendanceFromAnyGeoFenceLocationText = view.findViewById(R.id.allowMarkAttendanceFromAnyGeoFenceLocationText);

            RelativeLayout deviceLayout = view.findViewById(R.id.deviceLayout);
            LinearLayout deviceRequestPendingMsgLayout = view.findViewById(R.id.deviceRequestPendingMsgLayout);

            ImageView deviceImage = view.findViewById(R.id.deviceImage);
            TextView deviceName = view.findViewById(R.id.deviceName);
            ImageView arrowImage = view.findViewById(R.id.arrowImage);

            instructionText = view.findViewById(R.id.instructionText);

            // bindViews registers this fragment as click listener only on the edit icon, which is
            // the single id onClick handles.
            editeProfileImageView.setOnClickListener(this);

            // Fill in the profile after a short delay; the task posts back to the UI thread
            new Timer().schedule(new ProfileTask(this, nameText, mobileNoText, designationText,
                    emailText, passwordText, dobText, amountText, timeSlotRequiredText, cardTimeSlot,
                    amountLabel, overTimeText, workForBranchNameText, cardAccessRights, view,
                    deviceLayout, deviceRequestPendingMsgLayout, allowMarkAttendanceFromAnyGeoFenceLocationText,
                    deviceImage, deviceName, arrowImage, recyclerView, geofenceContentLayout,
                    timeSlotRightsCountText), 500);

        }
    }

    /**
     * Shows the weekly schedule from a list of per-day slots and sums up the days without one. A
     * slot counts as worked when its from and to times are both non-blank after trimming: its
     * label gets the filled card background and white text, and its times, full-day hours,
     * half-day flag and half-day hours are copied in, with "00:00" when half-day hours are blank.
     * Otherwise the label is outlined, both times show the no-slot string, hours become "00:00",
     * and the day's localized name joins the days-off list. A day absent from the list keeps its
     * previous view contents, and a day listed twice ends with the later entry's values. Must run
     * on the UI thread after bindViews.
     */
    void fillTimeSlots(ArrayList<ShopTimingModel> timeSlots) {
        StringBuilder daysOff = new StringBuilder();
        if (timeSlots != null && !timeSlots.isEmpty()) {
            int slotSize = timeSlots.size();
            for (int index = 0; index < slotSize; index++) {
                ShopTimingModel timingModel = timeSlots.get(index);

                // getDay() is dereferenced in both branches and getHoursForHalfDay() in this one
                // without null checks, so every slot needs a non-null day and every worked slot a
                // non-null half-day hours string.
                if (timingModel.getFromTime() != null && !timingModel.getFromTime().trim().isEmpty() && timingModel.getToTime() != null && !timingModel.getToTime().trim().isEmpty()) {

                    // In this branch the day matches ignoring case, so "monday" and "Monday" both
                    // select the Monday views; a day matching none of the seven changes nothing.
                    if (timingModel.getDay().equalsIgnoreCase("MONDAY")) {
                        mondayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.card_background));
                        mondayLabel.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
                        mondayFromTime.setText(timingModel.getFromTime());
                        mondayToTime.setText(timingModel.getToTime());
                        mondayHours.setText(timingModel.getHoursForFullDay());
                        mondayHalfDay.setChecked(timingModel.isHalfDayAllow());
                        if (!timingModel.getHoursForHalfDay().trim().isEmpty()) {
                            mondayHalfDayHours.setText(timingModel.getHoursForHalfDay().trim());
                        } else {
                            mondayHalfDayHours.setText("00:00");
                        }
                    } else if (timingModel.getDay().equalsIgnoreCase("TUESDAY")) {
                        tuesdayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.card_background));
                        tuesdayLabel.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
                        tuesdayFromTime.setText(timingModel.getFromTime());
                        tuesdayToTime.setText(timingModel.getToTime());
                        tuesdayHours.setText(timingModel.getHoursForFullDay());
                        tuesdayHalfDay.setChecked(timingModel.isHalfDayAllow());
                        if (!timingModel.getHoursForHalfDay().trim().isEmpty()) {
                            tuesdayHalfDayHours.setText(timingModel.getHoursForHalfDay().trim());
                        } else {
                            tuesdayHalfDayHours.setText("00:00");
                        }
                    } else if (timingModel.getDay().equalsIgnoreCase("WEDNESDAY")) {
                        wednesdayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.card_background));
                        wednesdayLabel.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
                        wednesdayFromTime.setText(timingModel.getFromTime());
                        wednesdayToTime.setText(timingModel.getToTime());
                        wednesdayHours.setText(timingModel.getHoursForFullDay());
                        wednesdayHalfDay.setChecked(timingModel.isHalfDayAllow());
                        if (!timingModel.getHoursForHalfDay().trim().isEmpty()) {
                            wednesdayHalfDayHours.setText(timingModel.getHoursForHalfDay().trim());
                        } else {
                            wednesdayHalfDayHours.setText("00:00");
                        }
                    } else if (timingModel.getDay().equalsIgnoreCase("THURSDAY")) {
                        thursdayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.card_background));
                        thursdayLabel.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
                        thursdayFromTime.setText(timingModel.getFromTime());
                        thursdayToTime.setText(timingModel.getToTime());
                        thursdayHours.setText(timingModel.getHoursForFullDay());
                        thursdayHalfDay.setChecked(timingModel.isHalfDayAllow());
                        if (!timingModel.getHoursForHalfDay().trim().isEmpty()) {
                            thursdayHalfDayHours.setText(timingModel.getHoursForHalfDay().trim());
                        } else {
                            thursdayHalfDayHours.setText("00:00");
                        }
                    } else if (timingModel.getDay().equalsIgnoreCase("FRIDAY")) {
                        fridayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.card_background));
                        fridayLabel.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
                        fridayFromTime.setText(timingModel.getFromTime());
                        fridayToTime.setText(timingModel.getToTime());
                        fridayHours.setText(timingModel.getHoursForFullDay());
                        fridayHalfDay.setChecked(timingModel.isHalfDayAllow());
                        if (!timingModel.getHoursForHalfDay().trim().isEmpty()) {
                            fridayHalfDayHours.setText(timingModel.getHoursForHalfDay().trim());
                        } else {
                            fridayHalfDayHours.setText("00:00");
                        }
                    } else if (timingModel.getDay().equalsIgnoreCase("SATURDAY")) {
                        saturdayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.card_background));
                        saturdayLabel.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
                        saturdayFromTime.setText(timingModel.getFromTime());
                        saturdayToTime.setText(timingModel.getToTime());
                        saturdayHours.setText(timingModel.getHoursForFullDay());
                        saturdayHalfDay.setChecked(timingModel.isHalfDayAllow());
                        if (!timingModel.getHoursForHalfDay().trim().isEmpty()) {
                            saturdayHalfDayHours.setText(timingModel.getHoursForHalfDay().trim());
                        } else {
                            saturdayHalfDayHours.setText("00:00");
                        }
                    } else if (timingModel.getDay().equalsIgnoreCase("SUNDAY")) {
                        sundayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.card_background));
                        sundayLabel.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
                        sundayFromTime.setText(timingModel.getFromTime());
                        sundayToTime.setText(timingModel.getToTime());
                        sundayHours.setText(timingModel.getHoursForFullDay());
                        sundayHalfDay.setChecked(timingModel.isHalfDayAllow());
                        if (!timingModel.getHoursForHalfDay().trim().isEmpty()) {
                            sundayHalfDayHours.setText(timingModel.getHoursForHalfDay().trim());
                        } else {
                            sundayHalfDayHours.setText("00:00");
                        }
                    }

                } else {
                    // The switch compares exact strings, so here the day must be in upper case;
                    // any other spelling leaves that day's views and the summary unchanged.
                    switch (timingModel.getDay()) {
                        case "MONDAY":
                            mondayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.outline_card_background));
                            mondayLabel.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_primary));
                            mondayFromTime.setText(getString(R.string.no_time_slot));
                            mondayToTime.setText(getString(R.string.no_time_slot));
                            mondayHalfDay.setChecked(false);
                            mondayHours.setText("00:00");
                            mondayHalfDayHours.setText("00:00");
                            // The first day off starts the list and later ones are joined with a
                            // bare comma. With Saturday and then Sunday off in list order, the
                            // builder holds the two day strings separated by "," with no space.
                            if (daysOff.length() == 0) {
                                daysOff = new StringBuilder(getString(R.string.day_monday));
                            } else {
                                daysOff.append(",");
                                daysOff.append(getString(R.string.day_monday));
                            }
                            break;
                        case "TUESDAY":
                            tuesdayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.outline_card_background));
                            tuesdayLabel.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_primary));
                            tuesdayFromTime.setText(getString(R.string.no_time_slot));
                            tuesdayToTime.setText(getString(R.string.no_time_slot));
                            tuesdayHalfDay.setChecked(false);
                            tuesdayHours.setText("00:00");
                            tuesdayHalfDayHours.setText("00:00");
                            if (daysOff.length() == 0) {
                                daysOff = new StringBuilder(getString(R.string.day_tuesday));
                            } else {
                                daysOff.append(",");
                                daysOff.append(getString(R.string.day_tuesday));
                            }
                            break;
                        case "WEDNESDAY":
                            wednesdayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.outline_card_background));
                            wednesdayLabel.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_primary));
                            wednesdayFromTime.setText(getString(R.string.no_time_slot));
                            wednesdayToTime.setText(getString(R.string.no_time_slot));
                            wednesdayHalfDay.setChecked(false);
                            wednesdayHours.setText("00:00");
                            wednesdayHalfDayHours.setText("00:00");
                            if (daysOff.length() == 0) {
                                daysOff = new StringBuilder(getString(R.string.day_wednesday));
                            } else {
                                daysOff.append(",");
                                daysOff.append(getString(R.string.day_wednesday));
                            }
                            break;
                        case "THURSDAY":
                            thursdayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.outline_card_background));
                            thursdayLabel.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_primary));
                            thursdayFromTime.setText(getString(R.string.no_time_slot));
                            thursdayToTime.setText(getString(R.string.no_time_slot));
                            thursdayHalfDay.setChecked(false);
                            thursdayHours.setText("00:00");
                            thursdayHalfDayHours.setText("00:00");
                            if (daysOff.length() == 0) {
                                daysOff = new StringBuilder(getString(R.string.day_thursday));
                            } else {
                                daysOff.append(",");
                                daysOff.append(getString(R.string.day_thursday));
                            }
                            break;
                        case "FRIDAY":
                            fridayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.outline_card_background));
                            fridayLabel.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_primary));
                            fridayFromTime.setText(getString(R.string.no_time_slot));
                            fridayToTime.setText(getString(R.string.no_time_slot));
                            fridayHalfDay.setChecked(false);
                            fridayHours.setText("00:00");
                            fridayHalfDayHours.setText("00:00");
                            if (daysOff.length() == 0) {
                                daysOff = new StringBuilder(getString(R.string.day_friday));
                            } else {
                                daysOff.append(",");
                                daysOff.append(getString(R.string.day_friday));
                            }
                            break;
                        case "SATURDAY":
                            saturdayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.outline_card_background));
                            saturdayLabel.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_primary));
                            saturdayFromTime.setText(getString(R.string.no_time_slot));
                            saturdayToTime.setText(getString(R.string.no_time_slot));
                            saturdayHalfDay.setChecked(false);
                            saturdayHours.setText("00:00");
                            saturdayHalfDayHours.setText("00:00");
                            if (daysOff.length() == 0) {
                                daysOff = new StringBuilder(getString(R.string.day_saturday));
                            } else {
                                daysOff.append(",");
                                daysOff.append(getString(R.string.day_saturday));
                            }
                            break;
                        case "SUNDAY":
                            sundayLabel.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.outline_card_background));
                            sundayLabel.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_primary));
                            sundayFromTime.setText(getString(R.string.no_time_slot));
                            sundayToTime.setText(getString(R.string.no_time_slot));
                            sundayHalfDay.setChecked(false);
                            sundayHours.setText("00:00");
                            sundayHalfDayHours.setText("00:00");
                            if (daysOff.length() == 0) {
                                daysOff = new StringBuilder(getString(R.string.day_sunday));
                            } else {
                                daysOff.append(",");
                                daysOff.append(getString(R.string.day_sunday));
                            }
                            break;
                    }
                }

            }
        }

        // The summary is written only when at least one day is off; with every day worked, or a
        // null or empty list, timeSlotSummary keeps its earlier text. The joined names are the
        // format argument of days_off_format, and the result is parsed as HTML, so markup in that
        // resource is rendered.
        if (daysOff.length() > 0) {
            timeSlotSummary.setText(CommonMethods.fromHtml(String.format(getString(R.string.days_off_format), daysOff)));
        }
    }

    /**
     * Routes the up arrow through the activity's back handling, so it behaves like the system back
     * button.
     */
    private void goBack(View view) {
        requireActivity().onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Both picker launchers use request code 269, so gallery and camera results arrive here
        // alike; canceled results and other codes are ignored. The picked image's Uri is read from
        // the "path" extra.
        if (requestCode == 269 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra("path");
            // An exception thrown while starting the upload is printed and not rethrown, so it
            // does not crash the fragment.
            try {
                uploadProfileImage(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadProfileImage(final Uri resultUri) {
        if (isAdded()) {
            // The dialog shown here is hidden by whichever callback ends the chain: upload
            // failure, URL failure, or the database update's success or failure.
            CommonMethods.showProgressDialog(requireActivity());
        }
        // Reusing the stored name makes a new photo replace the person's existing storage object
        // instead of adding another file. Only when no name is stored is one built from the
        // current time: day, short month, year, an underscore, then 24-hour hours, minutes and
        // seconds, plus ".jpg"; Locale.US keeps the month abbreviation in English whatever the
        // device language.
        if (person != null && person.getProfileImageName() != null && !person.getProfileImageName().trim().isEmpty()) {
            profileImageName = person.getProfileImageName();
        } else {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("ddMMMyyyy_HHmmss", Locale.US);
            profileImageName = dateFormatter.format(new Date()) + ".jpg";
        }
        // The object path is company code, then the person's userType_mobileNo value, then the
        // file name; the company code comes from preferences with an empty default.
        StorageReference reference = AttendanceApplication.profileImagesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getUserType_mobileNo()).child(profileImageName);

        // putFile runs asynchronously and its listeners run on the main thread; on success the
        // chain continues in onUploadSuccess with the same Uri and reference, on failure in
        // onImageUploadFailure.
        reference.putFile(resultUri).addOnSuccessListener((taskSnapshot) -> onUploadSuccess(resultUri, reference, taskSnapshot)).addOnFailureListener(this::onImageUploadFailure);
    }

    /**
     * The local Uri is shown at once, before the download URL is known, so the new image appears
     * without waiting for the second request; the progress dialog stays up until the record update
     * finishes.
     */
    private void onUploadSuccess(Uri resultUri, StorageReference reference, UploadTask.TaskSnapshot taskSnapshot) {
        if (isAdded()) {
            showProfileImage(resultUri.toString());
            CommonMethods.showToast(getString(R.string.profile_image_uploaded));
        }
        // getDownloadUrl is a second request, and its result, not the local Uri, is what gets
        // saved in the employee record.
        reference.getDownloadUrl().addOnSuccessListener(this::onImageUrlReady).addOnFailureListener(this::onImageUrlFailure);
    }

    /**
     * Ends the chain after a failed upload: the exception message is shown as a toast, and nothing
     * is written to the database.
     */
    private void onImageUploadFailure(Exception e) {
        if (isAdded()) {
            CommonMethods.hideProgressDialog(requireActivity());
            CommonMethods.showToast(e.getMessage());
        }
    }

    /**
     * This step uses no views and runs even if the fragment has been detached. It stores both the
     * download URL and the file name, so a later upload can reuse that name.
     */
    private void onImageUrlReady(Uri uri) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("profileImage", uri.toString());
        map.put("profileImageName", profileImageName);
        updateProfileInDatabase(map);
    }

    /**
     * Ends the chain without writing to the database; the uploaded file stays in storage and the
     * locally shown image stays on screen.
     */
    private void onImageUrlFailure(Exception e) {
        if (isAdded()) {
            CommonMethods.hideProgressDialog(requireActivity());
        }
    }

    /**
     * updateChildren merges only the keys in the map into the employee node, leaving its other
     * fields as they are. The node is found by the company code and user key stored in
     * preferences, not by the person argument.
     */
    private void updateProfileInDatabase(HashMap<String, Object> map) {
        AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", "")).updateChildren(map).addOnSuccessListener(this::onProfileUpdateSuccess).addOnFailureListener(this::onProfileUpdateFailure);
    }

    /**
     * Success and failure of the record update both only close the progress dialog; neither shows
     * a message.
     */
    private void onProfileUpdateSuccess(Void unused) {
        if (isAdded()) {
            CommonMethods.hideProgressDialog(requireActivity());
        }
    }

    private void onProfileUpdateFailure(Exception e) {
        if (isAdded()) {
            CommonMethods.hideProgressDialog(requireActivity());
        }
    }

    /**
     * requireActivity() throws once the fragment is detached, so callers check isAdded first, as
     * onUploadSuccess does.
     */
    private void showProfileImage(String uri) {
        CommonMethods.loadImage(requireActivity(), uri, profileImageView, ContextCompat.getDrawable(requireActivity(), R.drawable.vector_profile));
    }

    private void openGalleryPicker() {
        // This launcher passes option 1 and the camera launcher option 0; both lock a square 1:1
        // crop and use request code 269, which onActivityResult checks.
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, 269);
    }

    private void openCameraPicker() {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        // Only the camera launcher caps the bitmap, at 1000 by 1000 pixels; the gallery launcher
        // passes no size limit.
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        startActivityForResult(intent, 269);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageEdit) {
            showImageSourceDialog();
        }
    }

    // Swallow touches so they don't reach views underneath this fragment
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    private void showImageSourceDialog() {
        // Returns early when detached, because the options dialog needs a live activity from
        // requireActivity(); the chosen option runs the matching launcher.
        if (!isAdded()) return;
        ImagePickerActivity.showImagePickerOptions(requireActivity(), new ImagePickerActivity.ImagePickerListener() {
            @Override
            public void onCameraSelected() {
                openCameraPicker();
            }

            @Override
            public void onGallerySelected() {
                openGalleryPicker();
            }
        });
    }

    /**
     * Serves recyclerListener. For location rows with a non-null map it clears what was drawn and
     * switches the map to no tiles, so a recycled row stops drawing its old location; other holder
     * types and rows with a null map are left alone.
     */
    private static void clearMap(RecyclerView.ViewHolder holder) {
        if (holder instanceof LocationAdapter4.LocationViewHolder) {
            LocationAdapter4.LocationViewHolder mapHolder = (LocationAdapter4.LocationViewHolder) holder;
            if (mapHolder.map != null) {
                mapHolder.map.clear();
                mapHolder.map.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
        }
    }

}
