/*
 * Lists managers in a RecyclerView and shows a placeholder message row whenever the list is empty.
 * Each manager row shows name, designation, a branch label for branch users, a profile photo that
 * opens full size when present, and the number of that manager's leaves with status PENDING. A
 * popup menu on each row offers an info dialog built from the manager at the holder's current
 * position. addManager and clearManagers change the list and send the matching notifications, so
 * list changes should go through them.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.belralia.usertimeslotgeofenceattendance.R;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

public class ManagerAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    private ArrayList managers;
    /**
     * Kept above the default type 0 that manager rows use.
     */
    private final int emptyViewType = 77777;

    public ManagerAdapter(Activity activity, ArrayList managers) {
        this.activity = activity;
        this.managers = managers;
    }

    /**
     * Appends at the end of the list.
     */
    public void addManager(PersonModel teamMemberModel) {
        managers.add(teamMemberModel);
        // The first manager takes the placeholder row's place, so that row changes; later ones are
        // inserted.
        if (managers.size() == 1) {
            notifyItemChanged(0);
        } else {
            notifyItemInserted(managers.size() - 1);
        }
    }

    /**
     * Afterwards getItemCount reports 1 and the empty row is shown.
     */
    public void clearManagers() {
        managers.clear();
        notifyDataSetChanged();
    }

    /**
     * The view argument is not used; only the image path goes to the preview.
     */
    private void openProfileImage(PersonModel person, View view) {
        CommonMethods.showImagePreview(activity, person.getProfileImage());
    }

    /**
     * Anchored to the holder's menu button. The pending leave requests item is hidden every time,
     * leaving the other items of manager_popup.
     */
    private void showPopupMenu(ManagerHolder holder, View view) {
        PopupMenu popup = new PopupMenu(activity, holder.menuButton);
        popup.inflate(R.menu.manager_popup);
        popup.getMenu().findItem(R.id.action_pending_leave_requests).setVisible(false);
        popup.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(holder, menuItem));
        popup.show();
    }

    /**
     * Only the info item has an action. The position is read at click time, so a row no longer in
     * the adapter (NO_POSITION) shows nothing. Every path returns false.
     */
    private boolean onMenuItemSelected(ManagerHolder holder, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_info) {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            CommonMethods.showInfoDialog(activity, CommonMethods.getPersonDetails((PersonModel) managers.get(holder.getAdapterPosition())));
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // Show one empty row (for empty message) also.
        return !managers.isEmpty() ? managers.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With no managers, every position (in practice only 0) is the empty row.
        if (managers.isEmpty()) {
            return emptyViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == emptyViewType) {
            ((EmptyHolder) viewHolder).emptyText.setText("No Manager Found");
        } else {

            ManagerHolder managerHolder = (ManagerHolder) viewHolder;
            PersonModel model = (PersonModel) managers.get(position);

            // Name, DP, Designation.
            managerHolder.nameView.setText(model.getName());
            managerHolder.designationView.setText(model.getDesignation());
            // Branch text is shown only for branch users; the view is hidden otherwise.
            if (model.getUserType().equals(AppConstants.BRANCH_USER_TYPE)) {
                managerHolder.branchView.setVisibility(View.VISIBLE);
                managerHolder.branchView.setText(model.getWorkForBranchName().concat(" ( ").concat(model.getWorkForBranchCode()).concat(" )"));
            } else {
                managerHolder.branchView.setVisibility(View.GONE);
            }

            // A null or blank image path loads the placeholder and clears any click listener a
            // recycled row kept, so there is nothing to open in full size.
            if (model.getProfileImage() == null || model.getProfileImage().trim().isEmpty()) {
                managerHolder.photoView.setOnClickListener(null);
                CommonMethods.setPlaceholderImage(activity, managerHolder.photoView, ContextCompat.getDrawable(activity, R.drawable.ic_profile_placeholder));
            } else {
                managerHolder.photoView.setOnClickListener(view -> {
                    openProfileImage(model, view);
                });
                CommonMethods.loadImage(activity, model.getProfileImage(), managerHolder.photoView, ContextCompat.getDrawable(activity, R.drawable.ic_profile_placeholder));
            }

            // Counts leaves whose status equals PENDING exactly, case-sensitive. A null or empty
            // leave list gives 0, and each status must be non-null.
            int pendingCount = 0;
            if (model.getLeaveModelArrayList() != null && !model.getLeaveModelArrayList().isEmpty()) {
                for (LeaveModel leave : model.getLeaveModelArrayList()) {
                    if (leave.getLeaveStatus().equals("PENDING")) {
                        pendingCount++;
                    }
                }
            }
            // Set on every bind, so a recycled holder does not keep a previous row's count.
            if (pendingCount > 0) {
                managerHolder.pendingCountView.setText(String.valueOf(pendingCount));
            } else {
                managerHolder.pendingCountView.setText("0");
            }
            // Stores the count, boxed as an Integer, in the menu button's tag.
            managerHolder.menuButton.setTag(pendingCount);
            // Set on every bind so the menu acts on this holder.
            managerHolder.menuButton.setOnClickListener(view -> showPopupMenu(managerHolder, view));
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == emptyViewType) {
            return new EmptyHolder(inflater.inflate(R.layout.view_holder_empty, parent, false));
        }
        return new ManagerHolder(inflater.inflate(R.layout.view_holder_manager_row_2, parent, false));
    }

    /**
     * Holds the message view of the empty row.
     */
    public class EmptyHolder extends RecyclerView.ViewHolder {
        TextView emptyText;

        EmptyHolder(@NonNull View itemView) {
            super(itemView);
            emptyText = itemView.findViewById(R.id.tv_empty);
        }
    }

    /**
     * Caches the row's views from view_holder_manager_row_2 once per inflated layout.
     */
    public class ManagerHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        TextView nameView, designationView, branchView;
        Button menuButton;
        TextView pendingCountView, pendingLabelView;

        ManagerHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_photo);
            nameView = itemView.findViewById(R.id.tv_full_name);
            designationView = itemView.findViewById(R.id.tv_post);
            branchView = itemView.findViewById(R.id.tv_branch_name_code);
            menuButton = itemView.findViewById(R.id.mb_manager_more_option);
            pendingCountView = itemView.findViewById(R.id.tv_pending_leave_count);
            pendingLabelView = itemView.findViewById(R.id.tv_pending_label);
        }
    }
}
