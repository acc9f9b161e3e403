/*
 * Lists the people at one location in a RecyclerView, with a name search, a profile image, and a
 * tracking switch that writes the person's tracking flag to the Firebase database. allPersons
 * holds the full list and visiblePersons the rows shown. The Filter builds a matching list off the
 * UI thread and swaps it in when it publishes, while setPersons refills the full list and shows
 * all of it. Flipping the switch runs updateTracking, which writes the flag and then refreshes the
 * row through notifyItemChanged. Taps on the live-location and history buttons, and each saved
 * tracking change, go to the PersonActionListener.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonAdapter extends RecyclerView.Adapter implements Filterable {

    private final Activity activity;

    /**
     * Only its name is used, in the empty-row message.
     */
    private final LocationModel location;

    /**
     * Full, unfiltered list that the search runs over; it starts as the very list passed to the
     * constructor.
     */
    private ArrayList allPersons;

    /**
     * The list rows are read from, either the same object as allPersons or a filtered list built
     * by the filter.
     */
    private ArrayList visiblePersons;

    private final PersonActionListener listener;

    // View type of the single placeholder row shown when the list is empty
    final int emptyViewType = 77777;

    public PersonAdapter(Activity activity, LocationModel location, ArrayList items, PersonActionListener listener) {
        this.activity = activity;
        this.location = location;
        allPersons = items;
        visiblePersons = items;
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new Filter. performFiltering runs on a worker thread, which is why it
        // only builds a result and leaves visiblePersons alone.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList result;
                if (charString.isEmpty()) {
                    // Kept local here; the visible list is replaced only in publishResults on the
                    // UI thread.
                    result = allPersons;
                } else {
                    // Case-insensitive substring match on the name: the query "AB" keeps "Crab"
                    // and "tabby" but not "Cat". Every name must be non-null.
                    ArrayList<PersonModel> filteredList = new ArrayList<>();
                    for (PersonModel model : (ArrayList<PersonModel>) allPersons) {
                        if (model.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(model);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so the visible list is swapped here and every row is
                // redrawn.
                visiblePersons = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // An empty visible list yields one placeholder row, so a search with no matches still
        // shows the message row.
        return visiblePersons.isEmpty() ? 1 : visiblePersons.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (visiblePersons.isEmpty()) {
            return emptyViewType;
        }

        // Each position is its own view type, so RecyclerView only rebinds a recycled holder at
        // the position it was created for.
        return position;
    }

    /**
     * Refills the existing full list with the new items instead of keeping the passed list, then
     * shows it unfiltered; any active search query is not applied again.
     */
    public void setPersons(ArrayList list) {
        if (allPersons != null) {
            allPersons.clear();
        } else {
            allPersons = new ArrayList();
        }

        allPersons.addAll(list);
        visiblePersons = allPersons;

        notifyDataSetChanged();
    }

    /**
     * Empties both lists in place and sends no change notification; when both fields hold the same
     * list, the second clear finds it already empty.
     */
    public void clearPersons() {
        if (allPersons != null) {
            allPersons.clear();
        }

        if (visiblePersons != null) {
            visiblePersons.clear();
        }
    }

    /**
     * Returns the list itself, not a copy, so after a later filter swap the caller must call again
     * to see the new list.
     */
    public ArrayList getVisiblePersons() {
        return visiblePersons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == emptyViewType) {
            EmptyViewHolder holder = new EmptyViewHolder(inflater.inflate(StringIds.itemEmpty, viewGroup, false));
            return holder;
        } else {
            PersonViewHolder holder = new PersonViewHolder(inflater.inflate(StringIds.itemPerson, viewGroup, false));
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type decides between the person row and the message row; only the person path reads
        // from visiblePersons.
        if (getItemViewType(position) != emptyViewType) {
            PersonViewHolder holder = (PersonViewHolder) viewHolder;
            PersonModel current = (PersonModel) visiblePersons.get(position);

            // People whose verification mode matches either spelling of the credential mode get
            // this view hidden. For everyone else it is shown and consumes every touch on it.
            if (current.getShowMarkAttendanceOptionWhenVerifyAccountThough().equalsIgnoreCase(VerificationMode.CREDENTIAL.toString()) ||
                    current.getShowMarkAttendanceOptionWhenVerifyAccountThough().equalsIgnoreCase(VerificationMode.CRAENDITAL.toString())) {
                holder.rootView.setVisibility(View.GONE);
            } else {
                holder.rootView.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));

                holder.rootView.setVisibility(View.VISIBLE);
            }

            // Only rows with a non-blank image URL get a preview click listener; a row without one
            // clears the listener its holder may keep from another person bound at this position.
            if (current.getProfileImage() != null && !current.getProfileImage().trim().isEmpty()) {
                holder.profileImage.setOnClickListener(view -> onProfileImageClicked(current, view));

                CommonMethods.loadImage(activity,
                        current.getProfileImage(), holder.profileImage, androidx.core.content.ContextCompat.getDrawable(activity,
                                DrawableIds.icDefaultProfile));
            } else {
                holder.profileImage.setOnClickListener(null);
                CommonMethods.setPlaceholderImage(activity, holder.profileImage,
                        androidx.core.content.ContextCompat.getDrawable(activity,
                                DrawableIds.icDefaultProfile));
            }

            holder.nameText.setText(current.getName());

            holder.designationText.setText(current.getDesignation());

            // The live-location button keeps its space but is invisible while tracking is off; the
            // status text reads "Start" when tracking is on and "Stop" when it is off.
            holder.trackingButton.setVisibility(current.isTrackingEnable() ? View.VISIBLE : View.INVISIBLE);
            holder.statusText.setText(current.isTrackingEnable() ? "Start" : "Stop");

            // The listener is detached before the switch is set from the model, so this change
            // made in code does not run updateTracking and write to the database again; it is
            // attached again below.
            holder.trackingSwitch.setOnCheckedChangeListener(null);
            holder.trackingSwitch.setChecked(current.isTrackingEnable());
            // The tag keeps this bind's position for notifyItemChanged in the save and failure
            // callbacks.
            holder.trackingSwitch.setTag(position);

            // The divider shows only on the row whose Firebase key equals the key stored in
            // preferences.
            if (current.getFirebaseKey().equals(AppPreferences.getString(
                    "KEY_USER_FIREBASE_KEY", ""))) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            holder.trackingSwitch.setOnCheckedChangeListener((button, enabled) -> updateTracking(current, holder, button, enabled));
            // Both buttons pass the person and this bind's position to the listener methods.
            holder.trackingButton.setOnClickListener(view -> onCurrentLocationClicked(current, position, view));
            holder.attendanceButton.setOnClickListener(view -> onLocationHistoryClicked(current, position, view));
        } else {
            EmptyViewHolder holder = (EmptyViewHolder) viewHolder;

            // The message is a format string filled in with the location's name.
            holder.titleText.setText(String.format(activity.getString(ResourceIds.noPersonsAtLocation), location.getName()));
        }
    }

    /**
     * Writes only the trackingEnable field of the person's record, found under the company code
     * from preferences and then the person's Firebase key; updateChildren leaves the record's
     * other fields as they are. A progress dialog covers the write, and each callback hides it.
     */
    private void updateTracking(PersonModel current, PersonViewHolder holder, CompoundButton button,
                                boolean enabled) {
        if (CommonMethods.isNetworkAvailable(activity)) {
            Map<String, Object> map = new HashMap<>();
            map.put("trackingEnable", enabled);

            CommonMethods.showProgressDialog(activity);

            AttendanceApplication.employeesRef.child(AppPreferences.getString(
                            "KEY_COMPANY_CODE", ""))
                    .child(current.getFirebaseKey()).updateChildren(map)
                    .addOnSuccessListener(unused -> onTrackingSaved(current, enabled, holder, button, unused))
                    .addOnFailureListener(e -> onTrackingFailed(button, enabled, holder, e));
        } else {
            // Revert the switch when offline
            button.setChecked(!enabled);
            holder.statusText.setText(!enabled ? "Start" : "Stop");

            CommonMethods.showNoInternetDialog(activity);
        }
    }

    /**
     * On success the model takes the new flag and the listener is told. The change listener is
     * detached so nothing fires before notifyItemChanged rebinds the row, and that rebind sets the
     * switch from the updated model and attaches the listener again.
     */
    private void onTrackingSaved(PersonModel current, boolean enabled, PersonViewHolder holder,
                                 CompoundButton button, Void unused) {
        CommonMethods.hideProgressDialog(activity);

        current.setTrackingEnable(enabled);

        holder.statusText.setText(enabled ? "Start" : "Stop");

        holder.trackingSwitch.setOnCheckedChangeListener(null);

        listener.onTrackingUpdated(current);

        CommonMethods.updateTrackingState(activity, current, enabled, true);

        // The tag is the position stored at bind, unboxed from its Integer.
        notifyItemChanged((int) button.getTag());
    }

    private void onTrackingFailed(CompoundButton button, boolean enabled, PersonViewHolder holder, Exception e) {
        CommonMethods.hideProgressDialog(activity);

        // Reverts the switch to the old state with the listener detached, so the revert does not
        // start another update; the rebind attaches it again.
        holder.trackingSwitch.setOnCheckedChangeListener(null);
        button.setChecked(!enabled);
        holder.statusText.setText(!enabled ? "Start" : "Stop");

        // The failure's own message is shown as it is.
        CommonMethods.showToast(e.getMessage());

        notifyItemChanged((int) button.getTag());
    }

    private void onCurrentLocationClicked(PersonModel current, int position, View view) {
        // The live location opens only while tracking is on; the button is invisible
        // otherwise.
        if (current.isTrackingEnable()) {
            listener.onShowCurrentLocation(current, position);
        }
    }

    /**
     * Forwards with no condition, unlike the live-location button.
     */
    private void onLocationHistoryClicked(PersonModel current, int position, View view) {
        listener.onShowLocationHistory(current, position);
    }

    // Consumes every touch on the view
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Set only on rows with a non-blank image URL, so the preview always gets that URL.
     */
    private void onProfileImageClicked(PersonModel current, View view) {
        CommonMethods.showImagePreview(activity, current.getProfileImage());
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        EmptyViewHolder(View view) {
            super(view);
            titleText = view.findViewById(ViewIds.emptyMessageText);
        }
    }

    /**
     * Looks up all row views at creation; rootView is a child found by id, not the item view
     * itself.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        LinearLayout detailsLayout;

        ImageView profileImage;

        TextView nameText;
        TextView designationText;

        View divider;

        SwitchCompat trackingSwitch;

        TextView statusText;

        LinearLayout attendanceButton;
        LinearLayout trackingButton;

        public PersonViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(ViewIds.personOverlayView);

            detailsLayout = itemView.findViewById(ViewIds.personDetailsLayout);

            profileImage = itemView.findViewById(ViewIds.personProfileImage);

            nameText = itemView.findViewById(ViewIds.personNameText);

            designationText = itemView.findViewById(ViewIds.personDesignationText);

            divider = itemView.findViewById(ViewIds.personDivider);

            trackingSwitch = itemView.findViewById(ViewIds.trackingSwitch);

            statusText = itemView.findViewById(ViewIds.trackingStatusText);

            attendanceButton = itemView.findViewById(ViewIds.attendanceLayout);

            trackingButton = itemView.findViewById(ViewIds.trackingLayout);
        }
    }

    /**
     * Implemented by the owning screen; the adapter calls it after a tracking save and for the two
     * row buttons.
     */
    public interface PersonActionListener {

        void onTrackingUpdated(PersonModel current);

        void onShowCurrentLocation(PersonModel current, int position);

        void onShowLocationHistory(PersonModel current, int position);
    }
}
