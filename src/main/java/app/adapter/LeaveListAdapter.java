/*
 * Feeds a RecyclerView with pending leave applications and lets the user filter them by employee
 * name and approve or reject each one. A row can also open its proof or profile image, and a popup
 * menu can show the employee's leave status or call them. Two lists are kept: leaves holds the
 * full set and filteredLeaves holds what is displayed. They start as the same object; the Filter
 * replaces filteredLeaves with a new list, or with leaves itself for an empty query. Row counts,
 * view types, binding and every click handler read filteredLeaves, while addLeaves, clearLeaves
 * and getLeaveCount work on leaves, and removeLeave touches both.
 */
package app.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.MenuIds;
import app.res.ResourceIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveStatusFragment2;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;

public class LeaveListAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Full list. Filtering reads it but never changes it, so an empty query shows every leave
     * again.
     */
    ArrayList leaves;
    /**
     * Displayed list: the same object as leaves until a filter publishes, then whatever list the
     * filter produced.
     */
    private List filteredLeaves;

    private final Activity activity;
    private final LeaveActionListener listener;
    // view type of the placeholder row shown when the list is empty
    final int emptyViewType = 77777;

    public LeaveListAdapter(Activity activity, ArrayList leaves,
                            LeaveActionListener listener) {
        this.activity = activity;
        this.leaves = leaves;

        this.listener = listener;
        this.filteredLeaves = leaves;
    }

    /**
     * Reports approval with isApprove true. The leave and index come from filteredLeaves at click
     * time, so they match what is on screen, and NO_POSITION means the row is no longer bound so
     * the click is ignored.
     */
    private void onApprove(RecyclerView.ViewHolder holder, View view) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        listener.onLeaveAction((LeaveModel) filteredLeaves.get(holder.getAdapterPosition()),
                holder.getAdapterPosition(),
                true);
    }

    /**
     * The leave is captured at bind time, so the preview shows the image of the row as it was
     * bound.
     */
    private void openProfileImage(LeaveModel leave, View view) {
        CommonMethods.showImagePreview(activity,
                leave.getEmployeeProfileImage());
    }

    /**
     * Anchored to the row's menu button. The holder is passed along so the chosen item is resolved
     * against the row's current position.
     */
    private void showPopupMenu(LeaveViewHolder holder, View view) {
        PopupMenu popupMenu = new PopupMenu(activity, holder.menuButton);
        popupMenu.inflate(MenuIds.menu_leave_list);
        popupMenu.setOnMenuItemClickListener(item -> handleMenuItem(holder, item));
        popupMenu.show();
    }

    private boolean handleMenuItem(LeaveViewHolder holder, MenuItem menuItem) {
        // Returns false on every path, including after it has acted on a choice.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return false;
        }
        int i = menuItem.getItemId();
        if (i == ViewIds.action_view_leave) {
            LeaveModel leave = (LeaveModel) filteredLeaves.get(holder.getAdapterPosition());
            if (leave != null) {
                // A PersonModel is built from the leave's employee fields and passed to a new
                // LeaveStatusFragment2 in a Bundle under the key "PersonModel".
                PersonModel person = new PersonModel();
                person.setFirebaseKey(leave.getEmployeeFirebaseKey());
                person.setName(leave.getEmployeeName());
                person.setDesignation(leave.getEmployeeDesignation());
                person.setProfileImage(leave.getEmployeeProfileImage());

                Bundle bundle = new Bundle();
                bundle.putSerializable("PersonModel", person);

                // Only these two dashboard activities can host the fragment; from any other
                // activity this menu choice does nothing.
                if (activity instanceof AdminLeaveDashboardActivity) {
                    ((AdminLeaveDashboardActivity) activity)
                            .showDetailFragment(new LeaveStatusFragment2(), bundle);
                } else if (activity instanceof UserLeaveDashboardActivity) {
                    ((UserLeaveDashboardActivity) activity)
                            .showOverlayFragment(new LeaveStatusFragment2(), bundle);
                }
            }
        } else if (i == ViewIds.action_call) {
            // Dials the mobile number from the leave at the row's current position.
            CommonMethods.callNumber(activity, ((LeaveModel) filteredLeaves
                    .get(holder.getAdapterPosition())).getEmployeeMobileNo());
        }
        return false;
    }

    /**
     * The proof URI is read from the view's tag, which onBindViewHolder sets, so the listener
     * needs no captured leave.
     */
    private void openProof(View view) {
        CommonMethods.showImagePreview(activity, (String) view.getTag());
    }

    /**
     * Mirror of onApprove that reports the leave with isApprove false.
     */
    private void onReject(RecyclerView.ViewHolder holder, View view) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        listener.onLeaveAction((LeaveModel) filteredLeaves.get(holder.getAdapterPosition()),
                holder.getAdapterPosition(),
                false);
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Runs off the UI thread. Matching is a case-insensitive substring test on the
                // employee name, so "ra" keeps both "Ravi" and "Kiran". An empty query returns
                // leaves itself rather than a copy.
                String charString = constraint.toString();
                List result;
                if (charString.isEmpty()) {
                    result = leaves;
                } else {
                    List filteredList = new ArrayList<>();
                    for (LeaveModel leave : (ArrayList<LeaveModel>) leaves) {
                        if (leave.getEmployeeName()
                                .toLowerCase()
                                .contains(charString.toLowerCase())) {
                            filteredList.add(leave);
                        }
                    }

                    result = filteredList;
                }

                filterResults.values = result;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. Replacing the list and then calling notifyDataSetChanged
                // redraws every row, including the placeholder when nothing matched.
                filteredLeaves = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Never below 1, because an empty displayed list yields one placeholder row.
        return !filteredLeaves.isEmpty() ? filteredLeaves.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (filteredLeaves.isEmpty()) {
            return emptyViewType;
        }
        return super.getItemViewType(position);
    }

    /**
     * Appends to the full list only and calls no notify method. filteredLeaves sees the new items
     * while it is still the same object as leaves, or after the next filter pass.
     */
    public void addLeaves(ArrayList list) {
        leaves.addAll(list);
    }

    /**
     * Clears the full list. If a filter has published a separate list, filteredLeaves keeps its
     * rows.
     */
    public void clearLeaves() {
        leaves.clear();
        notifyDataSetChanged();
    }

    /**
     * Counts the full list, not the displayed one, and gives 0 when leaves is null.
     */
    public int getLeaveCount() {
        return leaves != null ? leaves.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == emptyViewType) {
            LeaveEmptyViewHolder emptyHolder = (LeaveEmptyViewHolder) holder;
            String baseMessage = "No Pending Leave Applications Found";
            emptyHolder.messageView.setText(baseMessage);
        } else {
            LeaveViewHolder viewHolder = (LeaveViewHolder) holder;

            // Indexes filteredLeaves, matching getItemCount and every click handler.
            LeaveModel leave = (LeaveModel) filteredLeaves.get(position);

            viewHolder.nameText.setText(leave.getEmployeeName());
            viewHolder.designationText.setText(leave.getEmployeeDesignation());
            viewHolder.leaveTypeText.setText(leave.getLeaveType());

            // Visibility is set in both branches because a recycled holder keeps the state of the
            // row it showed before; the same holds for the proof icon and the profile image below.
            if (leave.isUnpaidLeave()) {
                viewHolder.unpaidText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unpaidText.setVisibility(View.GONE);
            }

            // The from and to values are joined by " - ", and the requested day count is shown as,
            // for example, "3 days".
            viewHolder.dateRangeText.setText(leave.getFromDate()
                    .concat(" - ")
                    .concat(leave.getToDate()));
            viewHolder.daysText.setText(
                    String.valueOf(leave.getTotalRequestedDay())
                            .concat(" days"));

            viewHolder.reasonText.setText(leave.getLeaveReason());
            viewHolder.entryDateText.setText(leave.getLeaveEntryDate());

            // A proof name that is null, empty or only spaces hides the proof icon.
            if (leave.getProofName() != null
                    && !leave.getProofName().trim().isEmpty()) {
                viewHolder.proofIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.proofIcon.setVisibility(View.GONE);
            }

            // The profile click listener is only attached when an image exists; otherwise any
            // listener a recycled holder kept from an earlier row is cleared.
            if (leave.getEmployeeProfileImage() != null
                    && !leave.getEmployeeProfileImage().trim().isEmpty()) {
                viewHolder.profileImage.setOnClickListener(v -> openProfileImage(leave, v));

                CommonMethods.loadImage(activity,
                        leave.getEmployeeProfileImage(),
                        viewHolder.profileImage,
                        ContextCompat.getDrawable(activity,
                                DrawableIds.ic_person));
            } else {
                viewHolder.profileImage.setOnClickListener(null);
                CommonMethods.setPlaceholderImage(activity,
                        viewHolder.profileImage,
                        ContextCompat.getDrawable(activity,
                                DrawableIds.ic_person));
            }


            // Listeners are replaced on every bind. They take the holder rather than the position,
            // so the index is resolved when the button is clicked.
            viewHolder.approveButton.setOnClickListener((v) -> this.onApprove(holder, v));
            viewHolder.rejectButton.setOnClickListener((v) -> this.onReject(holder, v));
            viewHolder.menuButton.setOnClickListener(v -> showPopupMenu(viewHolder, v));

            // The proof URI travels on the icon's tag for openProof, and it is set even when the
            // icon is hidden.
            viewHolder.proofIcon.setTag(leave.getProofUri());
            viewHolder.proofIcon.setOnClickListener(v -> openProof(v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Placeholder and leave rows use different layouts, chosen by the type that
        // getItemViewType returned.
        if (viewType == emptyViewType) {
            return new LeaveEmptyViewHolder(inflater.inflate(ResourceIds.layout_empty_view,
                    parent,
                    false));
        }
        return new LeaveViewHolder(inflater.inflate(ResourceIds.leave_list_item,
                parent,
                false));
    }

    /**
     * pos indexes filteredLeaves. Before any filter has published, both fields are the same list
     * object, so the first remove already drops the entry from leaves. The second remove then
     * finds something only if an equal entry remains. After filtering, the second remove takes the
     * leave out of the full list as well.
     */
    public void removeLeave(int pos) {
        LeaveModel leave = (LeaveModel) filteredLeaves.get(pos);

        filteredLeaves.remove(pos);
        leaves.remove(leave);
        // Removing the last row refreshes the whole list, since getItemCount still reports 1, for
        // the placeholder.
        if (filteredLeaves.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(pos);
        }
    }

    /**
     * Holds the views of a leave row, looked up once when the holder is created.
     */
    public class LeaveViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage;
        TextView nameText;
        TextView designationText;
        Button menuButton;
        TextView leaveTypeText;
        ImageView proofIcon;
        TextView unpaidText;
        TextView dateRangeText;
        TextView daysText;
        TextView reasonText;
        TextView entryDateText;
        TextView approveButton;
        TextView rejectButton;

        LeaveViewHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(ViewIds.imageViewProfile);
            nameText = itemView.findViewById(ViewIds.textViewEmployeeName);
            designationText = itemView.findViewById(ViewIds.textViewEmployeeDesignation);
            menuButton = itemView.findViewById(ViewIds.buttonMenu);
            leaveTypeText = itemView.findViewById(ViewIds.textViewLeaveType);
            proofIcon = itemView.findViewById(ViewIds.imageViewProofIcon);
            unpaidText = itemView.findViewById(ViewIds.textViewUnpaid);
            dateRangeText = itemView.findViewById(ViewIds.textViewDateRange);
            daysText = itemView.findViewById(ViewIds.textViewDays);
            reasonText = itemView.findViewById(ViewIds.textViewReason);
            entryDateText = itemView.findViewById(ViewIds.textViewEntryDate);
            approveButton = itemView.findViewById(ViewIds.buttonApprove);
            rejectButton = itemView.findViewById(ViewIds.buttonReject);
        }
    }

    public class LeaveEmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView messageView;

        public LeaveEmptyViewHolder(View view) {
            super(view);
            this.messageView = view.findViewById(ViewIds.textVariableDescription);
        }
    }

    public interface LeaveActionListener {
        /**
         * Called for both approve and reject. i is the adapter position in the displayed list, and
         * isApprove tells the two actions apart.
         */
        void onLeaveAction(LeaveModel leave, int i, boolean isApprove);
    }


}
