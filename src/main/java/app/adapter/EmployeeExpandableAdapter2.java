/*
 * Shows employees grouped by branch in an expandable list, keeping a master list of all groups and
 * a visible list that name filtering rebuilds. The view mode fixed at construction decides which
 * parts of each employee row appear: advance balance, options button, mark-attendance area or
 * last-use line. Taps on a row, on the mark area and on popup menu items go to the
 * EmployeeActionListener or to CommonMethods helpers, looking the employee up by group and child
 * position in the visible list at click time. removeEmployee edits both lists so a removal
 * survives the next filter.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.StyleIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.MasterEmployeeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;

import java.util.ArrayList;
import java.util.Iterator;

public class EmployeeExpandableAdapter2 extends BaseExpandableListAdapter {

    /**
     * Positions passed to these callbacks index the visible, possibly filtered, groups and not the
     * master list.
     */
    public interface EmployeeActionListener {
        void onEmployeeAction(PersonModel employeeModel);
        void onMarkAttendanceClicked(PersonModel employeeModel);
        void onEmployeeClicked(int groupPosition, int childPosition, PersonModel employeeModel);
        void onEmployeePositionAction(int groupPosition, int childPosition);
    }

    private final EmployeeActionListener listener;
    /**
     * Master list that every filter starts from; it holds the same group objects as the caller's
     * list, not copies of them.
     */
    private final ArrayList allGroups;
    /**
     * What the list shows. Until a non-empty filter runs it holds the same group objects as
     * allGroups, so a change to a group's employee list shows in both; after filtering it holds
     * new group copies.
     */
    private ArrayList visibleGroups;
    private final int viewMode;
    private Activity activity;
    /**
     * Both lists copy the references from groups, so adding to or removing from the caller's
     * ArrayList later does not affect the adapter, but changes inside a group object do.
     */
    public EmployeeExpandableAdapter2(Activity activity, int viewMode, ArrayList groups, EmployeeActionListener listener) {
        this.activity = activity;
        this.viewMode=viewMode;
        this.listener=listener;
        allGroups=new ArrayList();
        allGroups.addAll(groups);
        visibleGroups=new ArrayList();
        visibleGroups.addAll(groups);
    }

    /**
     * The group joins both lists even while a filter is active, so it shows whatever the query is
     * until the next filterByName call.
     */
    public void addGroup(MasterEmployeeModel masterEmployeeModel) {
        allGroups.add(masterEmployeeModel);
        visibleGroups.add(masterEmployeeModel);
        notifyDataSetChanged();
    }

    public void clearGroups() {
        if(allGroups!=null) {
            allGroups.clear();
        }
        if(visibleGroups!=null) {
            visibleGroups.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((MasterEmployeeModel) visibleGroups.get(groupPosition)).getEmployeeList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the child's position within its group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final PersonModel employeeModel= (PersonModel) getChild(groupPosition, childPosition);


        View itemView=convertView;
        // Inflated only when no recycled view is given; every widget below is set on each call so
        // a reused row keeps nothing from the employee it showed before.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(ResourceIds.itemEmployee, null);
        }
        ImageView imgProfile= itemView.findViewById(ViewIds.imgProfile);
        TextView tvName = itemView.findViewById(ViewIds.tvName);
        TextView tvDesignation = itemView.findViewById(ViewIds.tvDesignation);
        TextView tvLastUse = itemView.findViewById(ViewIds.tvLastUse);
        LinearLayout layoutAdvances = itemView.findViewById(ViewIds.layoutAdvance);
        TextView tvLabel = itemView.findViewById(ViewIds.tvAdvanceLabel);
        TextView tvAmount = itemView.findViewById(ViewIds.tvAdvanceAmount);
        ConstraintLayout layoutMark = itemView.findViewById(ViewIds.layoutMark);
        Button btnMark = itemView.findViewById(ViewIds.btnMark);
        ImageView imgExpand=itemView.findViewById(ViewIds.imgExpand);

        // mode 31 shows the advance balance instead of the options button
        if(viewMode==31) {
            btnMark.setVisibility(View.GONE);
            layoutMark.setVisibility(View.GONE);
            imgExpand.setVisibility(View.VISIBLE);

            // set advance here
            if(employeeModel.getTotalAdvanceGivenAmount() == -1.0d || employeeModel.getTotalAdvanceReturnAmount()== -1.0d) {
                layoutAdvances.setVisibility(View.GONE);
            } else {
                layoutAdvances.setVisibility(View.VISIBLE);
                double residualAmount = Double.parseDouble(employeeModel.getTotalAdvanceGivenAmount()+"") - Double.parseDouble(employeeModel.getTotalAdvanceReturnAmount()+"");
                if (residualAmount > 0) {
                    tvLabel.setText("Collect");
                    tvLabel.setTextColor(ContextCompat.getColor(tvAmount.getContext(), android.R.color.holo_red_dark));
                    tvAmount.setText(employeeModel.getCurrencySymbol().concat(CommonMethods.formatAmount(residualAmount+"")));
                    tvAmount.setTextColor(ContextCompat.getColor(tvAmount.getContext(), android.R.color.holo_red_dark));
                } else if (residualAmount < 0) {
                    tvLabel.setText("Return Back");
                    tvLabel.setTextColor(ContextCompat.getColor(tvAmount.getContext(), android.R.color.holo_green_dark));
                    tvAmount.setText(employeeModel.getCurrencySymbol().concat(CommonMethods.formatAmount((Math.abs(residualAmount))+"")));
                    tvAmount.setTextColor(ContextCompat.getColor(tvAmount.getContext(), android.R.color.holo_green_dark));
                } else {
                    layoutAdvances.setVisibility(View.GONE);
                }
            }
        } else if(viewMode==4||viewMode==14) {
            layoutAdvances.setVisibility(View.GONE);
            btnMark.setVisibility(View.VISIBLE);
            imgExpand.setVisibility(View.GONE);
            if(employeeModel.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.QR_CODE.toString())){
                layoutMark.setVisibility(View.VISIBLE);
            } else {
                layoutMark.setVisibility(View.GONE);
            }
        } else {
            // Any other mode shows a plain row with only the expand icon.
            layoutAdvances.setVisibility(View.GONE);
            btnMark.setVisibility(View.GONE);
            layoutMark.setVisibility(View.GONE);
            imgExpand.setVisibility(View.VISIBLE);
        }

        tvName.setText(employeeModel.getName());
        tvDesignation.setText(employeeModel.getDesignation());

        if(viewMode==4||viewMode==14) {
            // Only in modes 4 and 14, and only for a non-empty last login value, which is shown
            // after "Last use at ".
            boolean showLastVisitView = (employeeModel.getLastLogInDateTime() != null && !employeeModel.getLastLogInDateTime().isEmpty());
            tvLastUse.setVisibility(showLastVisitView ? View.VISIBLE : View.GONE);
            tvLastUse.setText(showLastVisitView ? "Last use at ".concat(employeeModel.getLastLogInDateTime()) : "");
        } else {
            tvLastUse.setVisibility(View.GONE);
        }

        // A profile image that is blank or only whitespace falls back to the placeholder and gets
        // no click-to-open listener. Any listener a recycled view kept from an earlier row is
        // cleared.
        if (employeeModel.getProfileImage() != null && !employeeModel.getProfileImage().trim().isEmpty()) {
            imgProfile.setOnClickListener(v -> openProfileImage(employeeModel,v));
            CommonMethods.loadImage(activity, employeeModel.getProfileImage(),imgProfile, ContextCompat.getDrawable(activity, DrawableIds.profilePlaceholder));
        } else {
            imgProfile.setOnClickListener(null);
            CommonMethods.setPlaceholderImage(activity ,imgProfile, ContextCompat.getDrawable(activity, DrawableIds.profilePlaceholder));
        }
        // Listeners are reattached on every bind with this row's positions, replacing those a
        // recycled view captured for an earlier row.
        layoutMark.setOnClickListener(v -> onMarkClick(groupPosition, childPosition,v));
        btnMark.setOnClickListener(v -> showPopupMenu(btnMark , groupPosition, childPosition, employeeModel,v));
        itemView.setOnClickListener(v -> onEmployeeSelected(groupPosition, childPosition,v));
        return itemView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts come from the visible group, so a filtered group reports only its matches.
        return ((MasterEmployeeModel) visibleGroups.get(groupPosition)).getEmployeeList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return visibleGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return visibleGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MasterEmployeeModel employeeModel = (MasterEmployeeModel) getGroup(groupPosition);
        View itemView=convertView;
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(ResourceIds.itemEmployeeGroup, null);
        }
        TextView tvBranchName = itemView.findViewById(ViewIds.tvBranchName);
        TextView tvBranchCode = itemView.findViewById(ViewIds.tvBranchCode);
        TextView tvEmployees = itemView.findViewById(ViewIds.tvEmployeeCount);
        // Branch name and code are trimmed before display.
        tvBranchName.setText(employeeModel.getBranchName().trim());
        tvBranchCode.setText(employeeModel.getBranchCode().trim());
        // Shows the count and "Employees(s)" on two lines; under a filter this is the number of
        // matches, not the branch total.
        tvEmployees.setText(String.valueOf(employeeModel.getEmployeeList().size()).concat("\n").concat("Employees(s)"));
        return itemView;
    }

    /**
     * Removes the employee from the visible group by position, then removes the first employee
     * with the same key from every master group with the same key. Unfiltered, both lists share
     * the group objects, so the first removal already covers the master list and the search finds
     * no second entry unless keys repeat. Filtered, the visible group is a copy with its own list,
     * so the second step is what removes the employee from the master list.
     */
    public void removeEmployee(int groupPosition,int childPosition) {
        MasterEmployeeModel groupModel = (MasterEmployeeModel) visibleGroups.get(groupPosition);
        PersonModel employeeModel = (PersonModel) groupModel.getEmployeeList().get(childPosition);
        groupModel.getEmployeeList().remove(childPosition);

        if (this.allGroups != null) {
            Iterator<MasterEmployeeModel> mItr = allGroups.iterator();
            while (mItr.hasNext()) {
                        MasterEmployeeModel masterEmployeeModel = mItr.next();
                // The loop does not stop at the first matching group, so every master group with
                // this key is searched.
                if (masterEmployeeModel.getFirebaseKey().equals(groupModel.getFirebaseKey())){
                    ArrayList<PersonModel> employees = null;
                    employees = masterEmployeeModel.getEmployeeList();
                    for(int count = 0 ; count < employees.size() ; count++){
                        if (employees.get(count).getFirebaseKey().equals(
                                employeeModel.getFirebaseKey())) {
                            employees.remove(count);
                            break;
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void filterByName(String query) {
        // Both sides are lowercased, so matching ignores case: "RA" matches any name that contains
        // "ra" in any case.
        String lowerQuery = query.toLowerCase();
        visibleGroups.clear();
        // An empty query restores every master group, including any group added while a filter was
        // active.
        if (lowerQuery.isEmpty()) {
            visibleGroups.addAll(allGroups);
        } else {
            for (MasterEmployeeModel group : (ArrayList<MasterEmployeeModel>) allGroups) {
                ArrayList<PersonModel> employees = group.getEmployeeList();
                ArrayList<PersonModel> matchedEmployees = new ArrayList<>();
                for (PersonModel emp : employees) {
                    if (emp.getName().toLowerCase().contains(lowerQuery)) {
                        matchedEmployees.add(emp);
                    }
                }
                // Groups without matches are left out, so a group's position in the filtered view
                // can differ from its position in allGroups.
                if (!matchedEmployees.isEmpty()) {
                    // A copy is built instead of trimming the original, so allGroups keeps full
                    // employee lists for later queries.
                    MasterEmployeeModel newGroup = new MasterEmployeeModel();
                    newGroup.setFirebaseKey(group.getFirebaseKey());
                    newGroup.setBranchCode(group.getBranchCode());
                    newGroup.setBranchName(group.getBranchName());
                    newGroup.setEmployeeList(matchedEmployees);
                    visibleGroups.add(newGroup);
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Returns the live master list, not a copy; changes made by the caller take effect from the
     * next filter or redraw.
     */
    public ArrayList getAllGroups() {
        return allGroups;
    }

    /**
     * Positions index the visible groups, as with every other lookup here.
     */
    public PersonModel getEmployee(int groupPosition, int childPosition) {
        return (PersonModel) getChild(groupPosition, childPosition);
    }

    /**
     * Attached only when the profile image string is not blank, and previews that stored string.
     */
    private void openProfileImage(PersonModel employeeModel,View source) {
        CommonMethods.showImagePreview(activity,employeeModel.getProfileImage());
    }

    /**
     * The menu is anchored on the options button; the positions and the model were captured when
     * the row was bound.
     */
    private void showPopupMenu(View anchor, int groupPosition, int childPosition, PersonModel employeeModel, View v) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.inflate(StyleIds.employeeOptions);
        popupMenu.setOnMenuItemClickListener(item -> onMenuItemClick(groupPosition, childPosition,employeeModel,item));
        popupMenu.show();
    }

    /**
     * Open and action items fetch the employee by position from the visible list at click time,
     * share uses the model captured at bind, and the position action passes only the positions.
     * Every branch returns false.
     */
    private boolean onMenuItemClick(int groupPosition, int childPosition, PersonModel employeeModel, MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.menuOpenEmployee)
        {
            MasterEmployeeModel masterEmployeeModel = (MasterEmployeeModel) visibleGroups.get(groupPosition);
            ArrayList<PersonModel> employees = masterEmployeeModel.getEmployeeList();
            CommonMethods.openEmployee(activity,employees.get(childPosition));
        } else if (id == ViewIds.menuEmployeeAction){
            MasterEmployeeModel masterEmployeeModel = (MasterEmployeeModel) visibleGroups.get(groupPosition);
            ArrayList<PersonModel> employees = masterEmployeeModel.getEmployeeList();
            listener.onEmployeeAction(employees.get(childPosition));
        } else if (id == ViewIds.menuShareSummary){
            CommonMethods.shareText(activity, CommonMethods.getPersonDetails(employeeModel));

        } else if (id == ViewIds.menuEmployeePositionAction){
            listener.onEmployeePositionAction(groupPosition,childPosition);
        }
        return false;
    }

    /**
     * The positions come from the last bind of this row and are resolved against the current
     * visible list.
     */
    private void onEmployeeSelected(int groupPosition, int childPosition, View v) {
        MasterEmployeeModel masterEmployeeModel = (MasterEmployeeModel) visibleGroups.get(groupPosition);
        ArrayList<PersonModel> employees = masterEmployeeModel.getEmployeeList();
        listener.onEmployeeClicked(groupPosition, childPosition, employees.get(childPosition));
    }

    /**
     * Hands the employee at these positions to the listener; the mark area is only visible in
     * modes 4 and 14 for employees with QR code verification.
     */
    private void onMarkClick(int groupPosition, int childPosition, View v) {
        MasterEmployeeModel masterEmployeeModel = (MasterEmployeeModel) visibleGroups.get(groupPosition);
        ArrayList<PersonModel> employees = masterEmployeeModel.getEmployeeList();
        listener.onMarkAttendanceClicked(employees.get(childPosition));
    }
}
