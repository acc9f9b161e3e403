/*
 * Shows people's attendance records in a RecyclerView, with a name search, a single empty-message
 * row when nothing is visible, and actions on each row. The adapter keeps a full list and a
 * visible list. The filter builds a new visible list off the main thread and swaps it in on the
 * main thread, while setPersons and clearPersons change the lists in place under a lock on the
 * adapter. PersonViewHolder.bind fills each row from a PersonModel and totals its breaks. Its
 * buttons hand AttendanceModel copies to the AttendanceListener or open map and image previews
 * through CommonMethods.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.fragment.PresentEmployeesFragment;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * View type returned when the visible list is empty; onCreateViewHolder uses it to inflate the
     * empty-message layout instead of a person row.
     */
    final int emptyViewType = 77777;
    private final Activity              activity;
    private final Fragment fragment;
    private final String                emptyMessage;
    private final AttendanceListener listener;
    /**
     * Until a non-empty filter runs, this is the same list object as allPersons, so in-place
     * changes to allPersons also show here; an empty query restores that sharing.
     */
    private       List<PersonModel> visiblePersons; // filtered list
    /**
     * Kept as the same object after construction: setPersons clears and refills it rather than
     * replacing it, and the filter copies it under the adapter lock before scanning.
     */
    private       ArrayList<PersonModel> allPersons; // full list for filtering
    private boolean showLateStatus = false;

    /**
     * The activity is read from the fragment once here, so the fragment must already be attached;
     * it is later used for inflation, strings and drawables.
     */
    public AttendanceAdapter(Fragment fragment, String emptyMessage, ArrayList<PersonModel> persons, AttendanceListener listener) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.emptyMessage = emptyMessage;
        this.allPersons = persons;
        this.visiblePersons = allPersons;
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString();
                FilterResults results = new FilterResults();
                if (query.isEmpty()) {
                    results.values = allPersons;
                } else {
                    ArrayList<PersonModel> snapshot;
                    // Copies under the same lock that setPersons and clearPersons take, so the
                    // scan below never walks a list while it is being cleared or refilled.
                    synchronized (AttendanceAdapter.this) {
                        snapshot = new ArrayList<>(allPersons);
                    }
                    ArrayList<PersonModel> filteredList = new ArrayList<>();
                    for (PersonModel person : snapshot) {
                        if (person.getName().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(person);
                        }
                    }
                    // The visible list is assigned only in publishResults on the main thread.
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread, so the visible list only changes on the thread where
                // RecyclerView reads it.
                visiblePersons = (ArrayList<PersonModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public int getItemCount() {
        // An empty visible list still reports one item so that the empty-message row is drawn.
        return (!visiblePersons.isEmpty()) ? visiblePersons.size() : 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Every position shares the default view type while persons are visible; the special type
        // appears only at the single position of an empty list.
        return (visiblePersons.isEmpty()) ? emptyViewType : super.getItemViewType(position);
    }

    /**
     * Replaces the contents of allPersons in place, which keeps any sharing with visiblePersons;
     * the caller's elements are added to the adapter's list and the caller's list object is not
     * stored.
     */
    public void setPersons(ArrayList<PersonModel> list) {
        synchronized (this) {
            if (allPersons != null) {
                allPersons.clear();
            } else {
                allPersons = new ArrayList<PersonModel>();
            }
            allPersons.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns early when both lists are already empty or null, which avoids a needless redraw;
     * otherwise each non-empty list is cleared in place under the adapter lock.
     */
    public void clearPersons() {
        if ((allPersons == null || allPersons.isEmpty()) && (visiblePersons == null || visiblePersons.isEmpty()))
            return;
        synchronized (this) {
            if (allPersons != null && !allPersons.isEmpty())
                allPersons.clear();
            if (visiblePersons != null && !visiblePersons.isEmpty())
                visiblePersons.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own full list, not a copy, so changes made by the caller affect the
     * adapter.
     */
    public ArrayList<PersonModel> getPersons() {
        return allPersons;
    }


    /**
     * Toggling redraws every row, since bind decides the late or on-time badge from this flag.
     */
    public void setShowLateStatus(boolean showLate) {
        this.showLateStatus = showLate;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Indexes the visible list by the position directly; the empty row instead gets
        // emptyMessage formatted into the empty_message_format string.
        if (getItemViewType(position) != emptyViewType)
            ((PersonViewHolder) viewHolder).bind(visiblePersons.get(position), position, listener);
        else {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
            emptyViewHolder.emptyText.setText(String.format(activity.getString(ResourceIds.empty_message_format), emptyMessage));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == emptyViewType)
            return new EmptyViewHolder(inflater.inflate(StringIds.item_empty, parent, false));
        return new PersonViewHolder(inflater.inflate(StringIds.item_attendance, parent, false));
    }

    /**
     * Callbacks for row actions: the attendance button ends in onLocationClicked and the edit
     * button in onAttendanceClicked, each with a new AttendanceModel built from the row's
     * PersonModel.
     */
    public interface AttendanceListener {
        void onLocationClicked(AttendanceModel model, PersonModel personModel);
        void onAttendanceClicked(AttendanceModel model, PersonModel personModel);
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView emptyText;

        EmptyViewHolder(View view) {
            super(view);
            this.emptyText = view.findViewById(ViewIds.emptyText);
        }
    }

    /**
     * Holds the views of one person row. bind sets visibility for the edit button, the punch
     * photos, the break panel, the late badge and the attendance button on every call, because
     * holders are recycled between people.
     */
    private class PersonViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;

        // TOP SECTION VIEWS
        ImageView   profileImage, presenceIcon;
        TextView    nameText, designationText;
        TextView    lateBadge;                // LATE badge
        LinearLayout photoContainer;
        ImageView   punchInImage, punchOutImage;

        // TIME DETAILS SECTION
        LinearLayout actionContainer;
        TextView     punchInText, punchOutText, showMapButton, attendanceButton, editButton;

        TextView breakCountText;
        TextView breakDurationText;
        LinearLayout breakInfoContainer;
        TextView pendingBreakText;
        public PersonViewHolder(@NonNull View itemView) {
            super(itemView);

            container                      = itemView.findViewById(ViewIds.container);
            // top
            profileImage = itemView.findViewById(ViewIds.profileImage);
            lateBadge    = itemView.findViewById(ViewIds.lateBadge);
            presenceIcon    = itemView.findViewById(ViewIds.presence_icon);

            nameText                       = itemView.findViewById(ViewIds.nameText);
            designationText                = itemView.findViewById(ViewIds.designationText);
            photoContainer                 = itemView.findViewById(ViewIds.photoContainer);
            actionContainer                = itemView.findViewById(ViewIds.actionContainer);
            punchInImage                   = itemView.findViewById(ViewIds.punchInImage);
            punchOutImage                  = itemView.findViewById(ViewIds.punchOutImage);
            // middle
            punchInText                    = itemView.findViewById(ViewIds.punchInText);
            punchOutText                   = itemView.findViewById(ViewIds.punchOutText);
            showMapButton                  = itemView.findViewById(ViewIds.showMapButton);
            attendanceButton               = itemView.findViewById(ViewIds.attendanceButton);
            editButton                     = itemView.findViewById(ViewIds.editButton);

            breakCountText                 = itemView.findViewById(ViewIds.breakCountText);
            breakDurationText              = itemView.findViewById(ViewIds.breakDurationText);
            breakInfoContainer             = itemView.findViewById(ViewIds.breakInfoContainer);
            pendingBreakText               = itemView.findViewById(ViewIds.pendingBreakText);
        }


        /**
         * Fills the row from one PersonModel and wires its clicks. The map, attendance, edit and
         * profile-photo handlers capture this model, while the punch photo handlers look the
         * person up again by adapter position at click time.
         */
        void bind(PersonModel model, int position, final AttendanceListener listener) {

            /* ================= DEFAULT VISIBILITY ================= */

            breakInfoContainer.setVisibility(View.GONE);

            /* ================= EDIT VISIBILITY ================= */

            if (model.getPunchInTime() == null && model.getPunchOutTime() == null) {
                // The edit button is hidden only when both punch times are null.
                editButton.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }

            /* ================= PROFILE IMAGE ================= */

            if (!TextUtils.isEmpty(model.getProfileImage())) {

                // A non-empty profile URL is loaded with the user drawable as placeholder;
                // otherwise the same drawable is set directly.
                CommonMethods.loadImage(
                        activity,
                        model.getProfileImage(),
                        profileImage,
                        ContextCompat.getDrawable(activity, DrawableIds.user)
                );

            } else {

                CommonMethods.setPlaceholderImage(
                        activity,
                        profileImage,
                        ContextCompat.getDrawable(activity, DrawableIds.user)
                );
            }

            /* ================= PUNCH IMAGES ================= */

            if (TextUtils.isEmpty(model.getPunchInImage()) && TextUtils.isEmpty(model.getPunchOutImage())) {

                // Punch photos are shown or hidden as a pair: if either URL is present, both views
                // become visible, a present side loads with image_placeholder and a missing side
                // gets the no_image drawable.
                punchInImage.setVisibility(View.GONE);
                punchOutImage.setVisibility(View.GONE);

            } else {

                punchInImage.setVisibility(View.VISIBLE);
                punchOutImage.setVisibility(View.VISIBLE);

                /* ---------- PUNCH IN ---------- */

                if (!TextUtils.isEmpty(model.getPunchInImage())) {

                    CommonMethods.loadImage(
                            activity,
                            model.getPunchInImage(),
                            punchInImage,
                            ContextCompat.getDrawable(activity, DrawableIds.image_placeholder)
                    );

                } else {

                    CommonMethods.setPlaceholderImage(
                            activity,
                            punchInImage,
                            ContextCompat.getDrawable(activity, DrawableIds.no_image)
                    );
                }

                /* ---------- PUNCH OUT ---------- */

                if (!TextUtils.isEmpty(model.getPunchOutImage())) {

                    CommonMethods.loadImage(
                            activity,
                            model.getPunchOutImage(),
                            punchOutImage,
                            ContextCompat.getDrawable(activity, DrawableIds.image_placeholder)
                    );

                } else {

                    CommonMethods.setPlaceholderImage(
                            activity,
                            punchOutImage,
                            ContextCompat.getDrawable(activity, DrawableIds.no_image)
                    );
                }
            }

            /* ================= BASIC DETAILS ================= */

            nameText.setText(model.getName());
            designationText.setText(model.getDesignation());

            /* ================= BREAK DATA ================= */

            if (model.getBreakList()!=null && !model.getBreakList().isEmpty()) {

                // Tallies breaks: an entry with both start and stop counts as finished and adds
                // its time difference to the total, an entry with only a start counts as pending,
                // and any other entry is skipped. For four entries (start and stop, start and
                // stop, start only, neither), breakCount is 2 and pendingBreakCount is 1.
                int totalBreakMinutes = 0;
                int breakCount = 0;
                int pendingBreakCount = 0;

                for (BreakModel breakModel : model.getBreakList()) {

                    if (!TextUtils.isEmpty(breakModel.getBreakStartTime()) &&
                            !TextUtils.isEmpty(breakModel.getBreakStopTime())) {

                        long mins = CommonMethods.getTimeDifference(
                                breakModel.getBreakStartTime(),
                                breakModel.getBreakStopTime()
                        );

                        totalBreakMinutes += mins;
                        breakCount++;
                    }

                    else if (!TextUtils.isEmpty(breakModel.getBreakStartTime()) &&
                            TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                        pendingBreakCount++;
                    }
                }

                String formattedDuration = CommonMethods.formatMinutes(totalBreakMinutes);

                breakDurationText.setText(formattedDuration);
                breakCountText.setText(String.valueOf(breakCount));

                // The pending-break panel was hidden at the top of bind and is shown only when
                // some break has a start but no stop.
                if (pendingBreakCount > 0) {

                    breakInfoContainer.setVisibility(View.VISIBLE);

                    pendingBreakText.setText(
                            String.valueOf(pendingBreakCount)
                    );
                }

            } else {

                // With no break list, or an empty one, the count and duration are reset so a
                // recycled row keeps no earlier values.
                breakCountText.setText(String.valueOf(0));
                breakDurationText.setText("00:00");
            }

            // Presence icons apply only inside PresentEmployeesFragment, where the model's
            // presence type is compared with that fragment's status fields; a type matching none
            // of them leaves the icon as it was.
            if (fragment != null && fragment instanceof PresentEmployeesFragment) {
                if (model.getPresenceType().equals(((PresentEmployeesFragment) fragment).presentStatus)) {
                    presenceIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.green_clockin));
                } else if (model.getPresenceType().equals(((PresentEmployeesFragment) fragment).leaveStatus)) {
                    presenceIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.orange_leave));
                } else if (model.getPresenceType().equals(((PresentEmployeesFragment) fragment).absentStatus)) {
                    presenceIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.gray_absent));
                }
            }

            /* ================= PUNCH TIME ================= */

            if (model.getPunchInTime() != null) {
                punchInText.setText(model.getPunchInTime());
                punchInText.setTextColor(
                        ContextCompat.getColor(activity, android.R.color.black)
                );

                // handle LATE badge display
                if (showLateStatus) {
                    // The badge is visible only when a punch-in time exists and showLateStatus is
                    // on; it then reads late or on time according to isLateArrive.
                    lateBadge.setVisibility(View.VISIBLE);

                    if (model.isLateArrive()) {
                        lateBadge.setText(ResourceIds.late);
                        lateBadge.setBackground(ContextCompat.getDrawable(activity, DrawableIds.late_badge_bg));
                    } else {
                        lateBadge.setText(ResourceIds.on_time);
                        lateBadge.setBackground(ContextCompat.getDrawable(activity, DrawableIds.on_time_badge_bg));
                    }
                } else {
                    // Hidden and blanked so that a recycled holder shows no badge from another
                    // person.
                    lateBadge.setVisibility(View.GONE);
                    lateBadge.setText("");
                }

            } else {
                // A missing punch-in shows N/A and hides the badge whatever showLateStatus is.
                punchInText.setText("N/A");
                punchInText.setTextColor(
                        ContextCompat.getColor(activity, android.R.color.black)
                );
                lateBadge.setVisibility(View.GONE);
                lateBadge.setText("");
            }


            if (model.getPunchOutTime() != null) {

                punchOutText.setText(model.getPunchOutTime());
                punchOutText.setTextColor(
                        ContextCompat.getColor(activity, android.R.color.black)
                );

            } else {

                punchOutText.setText("N/A");
                punchOutText.setTextColor(
                        ContextCompat.getColor(activity, android.R.color.black)
                );
            }

            /* ================= ATTENDANCE MAP BUTTON ================= */

            if (model.getPunchInLatitude() == 0 &&
                    model.getPunchInLongitude() == 0 &&
                    model.getPunchOutLatitude() == 0 &&
                    model.getPunchOutLongitude() == 0) {

                // A coordinate of exactly 0 counts as unset: the button hides only when all four
                // punch coordinates are 0, so one non-zero value is enough to show it.
                attendanceButton.setVisibility(View.GONE);

            } else {

                attendanceButton.setVisibility(View.VISIBLE);
            }

            /* ================= CLICK LISTENERS ================= */

            showMapButton.setOnClickListener(v -> showOnMap(model, v));

            // Each lambda captures the model from this bind; rebinding the holder installs new
            // listeners, so a click uses the person last bound.
            attendanceButton.setOnClickListener(
                    v -> onAttendanceClicked(model, listener, v)
            );

            editButton.setOnClickListener(
                    v -> editAttendance(model, v)
            );

            /* ---------- PROFILE IMAGE ---------- */

            profileImage.setOnClickListener(
                    v -> openProfileImage(model, v)
            );

            /* ---------- PUNCH IN IMAGE ---------- */

            punchInImage.setOnClickListener(
                    this::openPunchInImage
            );

            /* ---------- PUNCH OUT IMAGE ---------- */

            punchOutImage.setOnClickListener(
                    this::openPunchOutImage
            );
        }

        /**
         * Builds the map location from the model with CommonMethods.getMapLocation and opens it
         * with showLocationOnMap.
         */
        private void showOnMap(PersonModel model, View v) {
            CommonMethods.showLocationOnMap(activity, CommonMethods.getMapLocation(model));
        }

        /**
         * Repeats the non-zero coordinate test from bind, so listener.onLocationClicked is reached
         * only when at least one coordinate is set. The AttendanceModel carries the date, times
         * and coordinates but no breaks.
         */
        private static void onAttendanceClicked(PersonModel model, AttendanceListener listener, View v) {
            if (model.getPunchInLatitude() != 0 || model.getPunchInLongitude() != 0 || model.getPunchOutLatitude() != 0 || model.getPunchOutLongitude() != 0) {
                AttendanceModel attendanceModel = new AttendanceModel();
                attendanceModel.setPunchDate(model.getPunchDate());
                attendanceModel.setPunchInTime(model.getPunchInTime());
                attendanceModel.setPunchInLatitude(model.getPunchInLatitude());
                attendanceModel.setPunchInLongitude(model.getPunchInLongitude());
                attendanceModel.setPunchOutTime(model.getPunchOutTime());
                attendanceModel.setPunchOutLatitude(model.getPunchOutLatitude());
                attendanceModel.setPunchOutLongitude(model.getPunchOutLongitude());
                listener.onLocationClicked(attendanceModel, model);
            }
        }

        /**
         * Builds the same copy as onAttendanceClicked plus the model's break list, then calls
         * onAttendanceClicked on the adapter's listener without any coordinate check.
         */
        private void editAttendance(PersonModel model, View v) {
            AttendanceModel attendanceModel = new AttendanceModel();
            attendanceModel.setPunchDate(model.getPunchDate());
            attendanceModel.setPunchInTime(model.getPunchInTime());
            attendanceModel.setPunchInLatitude(model.getPunchInLatitude());
            attendanceModel.setPunchInLongitude(model.getPunchInLongitude());
            attendanceModel.setPunchOutTime(model.getPunchOutTime());
            attendanceModel.setPunchOutLatitude(model.getPunchOutLatitude());
            attendanceModel.setPunchOutLongitude(model.getPunchOutLongitude());
            attendanceModel.setBreakList(model.getBreakList()); // Pass existing breaks

            listener.onAttendanceClicked(attendanceModel, model);
        }

        /**
         * Opens a preview only for a profile URL that is non-null and not blank after trimming.
         */
        private void openProfileImage(PersonModel model, View v) {
            if (model.getProfileImage() != null && !model.getProfileImage().trim().isEmpty()) {
                CommonMethods.showImagePreview(activity, model.getProfileImage());
            }
        }

        private void openPunchInImage(View v) {
            // getAdapterPosition can return NO_POSITION (-1) while the layout is changing; the
            // click is then ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Reads the model from visiblePersons at click time, so it follows the row's current
            // position rather than the person captured at bind.
            PersonModel model = visiblePersons.get(getAdapterPosition());
            if (model.getPunchInImage() != null && !model.getPunchInImage().trim().isEmpty()) {
                CommonMethods.showImagePreview(activity, model.getPunchInImage());
            }
        }

        /**
         * Applies the same position guard and blank-URL check as openPunchInImage, for the
         * punch-out photo.
         */
        private void openPunchOutImage(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            PersonModel model = visiblePersons.get(getAdapterPosition());
            if (model.getPunchOutImage() != null && !model.getPunchOutImage().trim().isEmpty()) {
                CommonMethods.showImagePreview(activity, model.getPunchOutImage());
            }
        }
    }
}
