/*
 * Binds employees grouped by branch to an expandable list. Each group is a MasterEmployeeModel
 * whose employee list supplies the child rows, and each child row shows a person's photo, name,
 * designation and leave totals. The group list passed to the constructor is the one every getter
 * reads and that addGroup and clearGroups change, so the caller's list and the adapter stay in
 * step. A row's menu button opens a popup whose items either share the person's details as text or
 * hand the person to the EmployeeActionListener.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import app.res.DrawableIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.MasterEmployeeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

public class EmployeeExpandableAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    /**
     * Read by getGroup, getGroupCount and the child getters; it is the same list object as
     * allGroups, since both are set from the constructor's argument.
     */
    private ArrayList groups;
    private final EmployeeActionListener listener;
    /**
     * Written to by addGroup and clearGroups; because it holds the constructor's list, those
     * changes reach groups and the caller's list as well.
     */
    private final ArrayList allGroups;

    public EmployeeExpandableAdapter(Activity act, ArrayList groups, EmployeeActionListener listener) {
        activity = act;
        this.listener = listener;
        this.groups = groups;
        allGroups = groups;
    }

    /**
     * Opens a preview of the person's profile image; getChildView only attaches this when the
     * image path is non-blank.
     */
    private void onPhotoClick(PersonModel child, View v) {
        String imageUrl = child.getProfileImage();
        CommonMethods.showImagePreview(activity, imageUrl);
    }

    /**
     * Selecting an employee looks the person up again by the group and child positions captured
     * when the row was bound, rather than using the child argument. Returning false reports the
     * item as not consumed.
     */
    private boolean onMenuItemClick(PersonModel child, int groupPosition, int childPosition, MenuItem item) {
        if (item.getItemId() == ViewIds.actionShareDetails) {
            CommonMethods.shareText(activity, CommonMethods.getPersonDetails(child));
        } else if (item.getItemId() == ViewIds.actionSelectEmployee) {
            ArrayList<PersonModel> empList = ((MasterEmployeeModel) groups.get(groupPosition)).getEmployeeList();
            listener.onPersonSelected(empList.get(childPosition));
        }
        return false;
    }

    /**
     * A new popup is built and anchored to the row's menu button on every tap, carrying that row's
     * person and positions into onMenuItemClick.
     */
    private void showPopupMenu(Button btn, PersonModel person, int groupPosition, int childPosition, View v) {
        PopupMenu popup = new PopupMenu(activity, btn);
        popup.inflate(StyleIds.employeeMenu);
        popup.setOnMenuItemClickListener(item -> onMenuItemClick(person, groupPosition, childPosition, item));
        popup.show();
    }

    /**
     * Appends a branch group and redraws the whole list; getGroupCount grows by one because groups
     * is the same list.
     */
    public void addGroup(MasterEmployeeModel group) {
        allGroups.add(group);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared group list, which also empties the list the caller passed in, then
     * redraws.
     */
    public void clearGroups() {
        allGroups.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns 0 rather than throwing when the constructor was given no list.
     */
    public int getTotalGroups() {
        if (null != allGroups)
            return allGroups.size();
        else
            return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        MasterEmployeeModel group = (MasterEmployeeModel) groups.get(groupPosition);
        return group.getEmployeeList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        View v = view;
        // The recycled row view is reused when present and is inflated without a parent otherwise;
        // its child views are looked up again on every bind.
        PersonModel child = (PersonModel) getChild(groupPosition, childPosition);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null) {
            v = inflater.inflate(StringIds.employeeChildItem, null);
        }
        ImageView pic = v.findViewById(ViewIds.profileImage);
        TextView name = v.findViewById(ViewIds.nameText);
        TextView designation = v.findViewById(ViewIds.designationText);
        TextView takenLeaveCount = v.findViewById(ViewIds.takenLeaveText);
        TextView availableLeaveCount = v.findViewById(ViewIds.availableLeaveText);
        TextView awatingLeaveCount = v.findViewById(ViewIds.awaitingLeaveText);
        Button popUpMenu = v.findViewById(ViewIds.menuButton);
        name.setText(child.getName());
        designation.setText(child.getDesignation());
        // A null or blank image path clears the click listener from any earlier binding of this
        // recycled row.
        if (null != child.getProfileImage() && !child.getProfileImage().trim().isEmpty()) {
            pic.setOnClickListener(v2 -> onPhotoClick(child, v2));
            CommonMethods.loadImage(activity, child.getProfileImage(), pic, ContextCompat.getDrawable(activity, DrawableIds.defaultProfileImage));
        } else {
            pic.setOnClickListener(null);
            CommonMethods.setPlaceholderImage(activity, pic, ContextCompat.getDrawable(activity, DrawableIds.defaultProfileImage));
        }
        // Leave totals are rebuilt from the person's leave list on each bind: PENDING entries add
        // one to the awaiting count, and APPROVE entries add their requested days to the taken
        // total. Each status must be non-null, since equals is called on it. A null or empty list
        // leaves both totals at zero.
        ArrayList<LeaveModel> leaveList = child.getLeaveModelArrayList();
        double takenLeave = 0;
        int leaveAwating = 0;
        if (null != leaveList && !leaveList.isEmpty()) {
            for (LeaveModel leaveModel : leaveList) {
                if (leaveModel.getLeaveStatus().equals("PENDING")) leaveAwating += 1;
                if (leaveModel.getLeaveStatus().equals("APPROVE"))
                    takenLeave += leaveModel.getTotalRequestedDay();
            }
        }
        awatingLeaveCount.setText(String.valueOf(leaveAwating).concat("\n").concat("Leave(s) Awaiting"));
        takenLeaveCount.setText(String.valueOf(takenLeave).concat("\n").concat("Leave(s) Taken"));
        // Available is the allotted total minus approved days: with 12 allotted and approved
        // leaves of 1.5 and 2 days, taken shows 3.5 and available shows 8.5. Because takenLeave is
        // a double, zero taken shows as 0.0.
        availableLeaveCount.setText(String.valueOf(child.getTotalAlloctedLeaves() - takenLeave).concat("\n").concat("Leave(s) Available"));

        // The listener is replaced on every bind, so a recycled row opens the menu for its current
        // person.
        popUpMenu.setOnClickListener(v1 -> showPopupMenu(popUpMenu, child, groupPosition, childPosition, v1));
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        MasterEmployeeModel group = (MasterEmployeeModel) groups.get(groupPosition);
        return group.getEmployeeList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        MasterEmployeeModel group = (MasterEmployeeModel) getGroup(groupPosition);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(StringIds.employeeGroupItem, null);
        }
        TextView brName = view.findViewById(ViewIds.branchNameText);
        TextView brCode = view.findViewById(ViewIds.branchCodeText);
        TextView totalEmployee = view.findViewById(ViewIds.employeeCountText);
        // Branch name and code are trimmed before display, so both must be non-null.
        brName.setText(group.getBranchName().trim());
        brCode.setText(group.getBranchCode().trim());
        // The count shown is the size of the group's employee list, the same number
        // getChildrenCount returns.
        totalEmployee.setText(String.valueOf(group.getEmployeeList().size()).concat("\n").concat("Employees(s)"));
        return view;
    }

    /**
     * The ids reported are the positions themselves, as returned by getGroupId and getChildId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    public interface EmployeeActionListener {
        void onPersonSelected(PersonModel person);
    }
}
