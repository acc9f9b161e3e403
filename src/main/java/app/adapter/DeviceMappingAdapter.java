/*
 * Lists device mapping entries with the person's photo, name, designation, branch, mobile number,
 * device, reason and date. Edit and delete taps are forwarded to a RequestActionListener together
 * with the row's current position; tapping the mobile number dials it, and tapping a non-blank
 * profile image opens a preview. removeDevice deletes by index, so the position given to onDelete
 * fits it directly, and it chooses between a single-row and a full refresh. An empty devices list
 * shows one placeholder row via emptyViewType.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.ResourceIds;
import res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.DeviceMappingInputModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

public class DeviceMappingAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    final int emptyViewType = 77777;
    /**
     * Kept by reference: the constructor's list is the one read by binding and shrunk by
     * removeDevice.
     */
    ArrayList devices;
    /**
     * Receives edit and delete taps; taps call it directly, so it must be non-null.
     */
    private final RequestActionListener listener;

    public DeviceMappingAdapter(Activity activity, ArrayList requests, RequestActionListener listener) {
        this.activity = activity;
        this.devices = requests;
        this.listener = listener;
    }

    private void onProfileImageClick(DeviceMappingInputModel reactionModel, View v) {
        CommonMethods.showImagePreview(activity, reactionModel.getProfileImage());
    }

    /**
     * Dials the number of the entry at the holder's position at tap time; taps without a position
     * are ignored.
     */
    private void onPhoneClick(DeviceViewHolder holder, View v) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        DeviceMappingInputModel r = (DeviceMappingInputModel) devices.get(holder.getAdapterPosition());
        CommonMethods.callNumber(activity, r.getMobileNo());
    }

    /**
     * Reads the position at tap time and passes it with the model, so the receiver gets an index
     * that matches devices at that moment.
     */
    private void onEditClick(DeviceViewHolder holder, View v) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        listener.onEdit((DeviceMappingInputModel) devices.get(holder.getAdapterPosition()), holder.getAdapterPosition());
    }

    /**
     * Same position handling as edit; the receiver gets the index to pass back to removeDevice.
     */
    private void onDeleteClick(DeviceViewHolder holder, View v) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        listener.onDelete((DeviceMappingInputModel) devices.get(holder.getAdapterPosition()), holder.getAdapterPosition());
    }

    /**
     * Does nothing on a null or empty list; otherwise position must lie within 0 to size minus 1,
     * or ArrayList.remove throws.
     */
    public void removeDevice(DeviceMappingInputModel model, int position) {
        if (devices != null && !devices.isEmpty()) {
            devices.remove(position);
            // notifyItemRemoved lets RecyclerView animate just this row instead of rebinding the
            // whole list. Removing the last row refreshes the whole list, since getItemCount still
            // reports 1, for the placeholder.
            if (devices.isEmpty()) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports 1, the placeholder row; 2 entries report 2.
        return devices.isEmpty() ? 1 : devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Non-empty lists use the inherited type 0, distinct from emptyViewType.
        if (devices.isEmpty()) {
            return emptyViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checking the type first keeps each holder cast matched to the holder onCreateViewHolder
        // made.
        if (getItemViewType(position) == emptyViewType) {
            DeviceEmptyViewHolder emptyViewHolder = (DeviceEmptyViewHolder) holder;
            emptyViewHolder.title.setText(this.activity.getString(ResourceIds.noDeviceMappingsMessage));
        } else {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            DeviceMappingInputModel deviceMappingModel = (DeviceMappingInputModel) devices.get(position);
            // Blank or whitespace paths show the placeholder and clear the listener, so a recycled
            // row keeps no preview from a previous entry.
            if (deviceMappingModel.getProfileImage() != null && !deviceMappingModel.getProfileImage().trim().isEmpty()) {
                deviceViewHolder.profileImage.setOnClickListener(v -> onProfileImageClick(deviceMappingModel, v));
                CommonMethods.loadImage(activity, deviceMappingModel.getProfileImage(), deviceViewHolder.profileImage, ContextCompat.getDrawable(activity, DrawableIds.profilePlaceholder));
            } else {
                deviceViewHolder.profileImage.setOnClickListener(null);
                CommonMethods.setPlaceholderImage(activity, deviceViewHolder.profileImage, ContextCompat.getDrawable(activity, DrawableIds.profilePlaceholder));
            }
            deviceViewHolder.nameText.setText(deviceMappingModel.getName());
            deviceViewHolder.designationText.setText(deviceMappingModel.getDesignation());
            deviceViewHolder.branchText.setText(deviceMappingModel.getBranch());
            deviceViewHolder.mobileText.setText(deviceMappingModel.getMobileNo());
            // Shows the id, then the name in parentheses on a new line if one exists: id "A1" with
            // name "Tab" gives "A1\n(Tab)", with no name just "A1". getDeviceId must be non-null
            // for concat.
            deviceViewHolder.deviceText.setText(deviceMappingModel.getDeviceId().concat(deviceMappingModel.getDeviceName() != null ? "\n(" + deviceMappingModel.getDeviceName() + ")" : ""));
            // String.valueOf turns a null reason or date into the text "null" instead of throwing.
            deviceViewHolder.reasonText.setText(String.valueOf(deviceMappingModel.getReason()));
            deviceViewHolder.dateTimeText.setText(String.valueOf(deviceMappingModel.getDateTime()));
            // Listeners capture the holder rather than position, so taps resolve the row's current
            // index.
            deviceViewHolder.mobileText.setOnClickListener(v -> onPhoneClick(deviceViewHolder, v));
            deviceViewHolder.editButton.setOnClickListener(v -> onEditClick(deviceViewHolder, v));
            deviceViewHolder.deleteButton.setOnClickListener(v -> onDeleteClick(deviceViewHolder, v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // Picks the layout by type and inflates without attaching; RecyclerView attaches the row.
        if (viewType == emptyViewType) {
            return new DeviceEmptyViewHolder(inflater.inflate(StringIds.emptyListItem, parent, false));
        } else {
            return new DeviceViewHolder(inflater.inflate(StringIds.deviceMappingListItem, parent, false));
        }
    }

    /**
     * Placeholder row holder; its title shows the no-mappings message.
     */
    class DeviceEmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public DeviceEmptyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.emptyMessageText);
        }
    }

    /**
     * The edit and delete controls are looked up as TextViews, so the row layout must declare them
     * as TextView or a subclass.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage;
        TextView nameText, designationText, branchText, mobileText, deviceText, reasonText, dateTimeText, editButton, deleteButton;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(ViewIds.profileImage);
            nameText = itemView.findViewById(ViewIds.nameText);
            designationText = itemView.findViewById(ViewIds.requestDesignationText);
            branchText = itemView.findViewById(ViewIds.requestBranchText);
            mobileText = itemView.findViewById(ViewIds.mobileText);
            deviceText = itemView.findViewById(ViewIds.deviceText);
            reasonText = itemView.findViewById(ViewIds.reasonText);
            dateTimeText = itemView.findViewById(ViewIds.dateTimeText);
            editButton = itemView.findViewById(ViewIds.editButton);
            deleteButton = itemView.findViewById(ViewIds.deleteButton);
        }
    }

    /**
     * Callbacks for row actions; position is the adapter position read at tap time.
     */
    public interface RequestActionListener {
        void onEdit(DeviceMappingInputModel model, int position);

        void onDelete(DeviceMappingInputModel model, int position);
    }
}
