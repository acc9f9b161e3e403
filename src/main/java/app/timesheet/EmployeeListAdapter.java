/*
 * Backs an expandable list of branch groups, each holding its employees, and filters that list by
 * employee name. The adapter keeps two lists: a master list of every group added, and a displayed
 * list that the list view reads. Every count, item and view method reads only the displayed list,
 * so positions given to the click listener and to getPersonAt refer to the current filtered view.
 * addGroup and clearAll change both lists, filterByName rebuilds the displayed list from the
 * master one, and each then calls notifyDataSetChanged so the list redraws.
 */
package app.timesheet;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.MasterEmployeeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

public class EmployeeListAdapter extends BaseExpandableListAdapter {

    private final ArrayList allGroups;           // master list
    private ArrayList displayedGroups;           // UI list (filtered)
    private final OnChildClickListener childClickListener;
    private Activity activity;
    public interface OnChildClickListener {
        void onChildClick(int groupPosition, int childPosition);
    }
    public EmployeeListAdapter(Activity context,
                                  ArrayList groups,
                                  OnChildClickListener listener) {
        this.activity = context;
        this.childClickListener = listener;

        // initialize displayed list
        this.displayedGroups = new ArrayList<>();
        // Each list gets its own copy of the caller's list, so later adds or removes on the passed
        // list do not show up here, though the group objects themselves are shared.
        this.displayedGroups.addAll(groups);

        // master copy
        this.allGroups = new ArrayList<>();
        this.allGroups.addAll(groups);
    }

    private void showProfileImage(PersonModel child, View view) {
        CommonMethods.showImagePreview(activity, child.getProfileImage());
    }

    // Add new employee list group
    public void addGroup(MasterEmployeeModel group) {
        // A null group is ignored. A group added while a filter is active goes straight into the
        // displayed list without being checked against the query.
        if (group != null) {
            displayedGroups.add(group);
            allGroups.add(group);
            notifyDataSetChanged();
        }
    }

    // Clear all employee list group
    public void clearAll() {
        // Both lists are emptied and the view is notified even when they were already empty.
        if (displayedGroups != null && displayedGroups.size() > 0) {
            displayedGroups.clear();
        }

        if (allGroups != null && allGroups.size() > 0) {
            allGroups.clear();
        }
        notifyDataSetChanged();
    }

    // Filter by employee name
    public void filterByName(String query) {
        // Matching is a case-insensitive substring test on the lowercased name. An empty query
        // restores every master group.
        String q = query.toLowerCase();
        displayedGroups.clear();
        if (q.isEmpty()) {
            displayedGroups.addAll(allGroups);
        } else {
            // For each master group, a copy is built that holds only the matching employees. For
            // example, with the query "an", a group of three employees where one name contains
            // "An" yields a copy with just that employee. Groups with no match are left out
            // entirely.
            for (MasterEmployeeModel g : (ArrayList<MasterEmployeeModel>) allGroups) {
                ArrayList<PersonModel> filtered = new ArrayList<>();
                for (PersonModel p : g.getEmployeeList()) {
                    if (p.getName().toLowerCase().contains(q)) {
                        filtered.add(p);
                    }
                }
                if (filtered.size() > 0) {
                    MasterEmployeeModel fg = new MasterEmployeeModel();
                    fg.setFirebaseKey(g.getFirebaseKey());
                    fg.setBranchCode(g.getBranchCode());
                    fg.setBranchName(g.getBranchName());
                    fg.setEmployeeList(filtered);
                    // The copy keeps the original group's monthly total, so the header still shows
                    // the whole branch's hours rather than a sum over the matched employees.
                    fg.setTotalMonthlyFilledHours(g.getTotalMonthlyFilledHours());
                    displayedGroups.add(fg);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Indices point into the displayed list, the same positions the child click listener receives
     * after filtering.
     */
    public PersonModel getPersonAt(int groupPos, int childPos) {
        return (PersonModel) ((MasterEmployeeModel) displayedGroups.get(groupPos)).getEmployeeList().get(childPos);
    }

    @Override
    public int getGroupCount() {
        return displayedGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPos) {
        return ((MasterEmployeeModel) displayedGroups.get(groupPos)).getEmployeeList().size();
    }

    @Override
    public Object getGroup(int groupPos) {
        return displayedGroups.get(groupPos);
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        return ((MasterEmployeeModel) displayedGroups.get(groupPos)).getEmployeeList().get(childPos);
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return childPos;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        MasterEmployeeModel group = (MasterEmployeeModel) getGroup(groupPos);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(StringIds.employeeGroupItem, null);
        }

        TextView branchNameText = convertView.findViewById(ViewIds.branchName);
        TextView branchCodeText= convertView.findViewById(ViewIds.branchCode);
        TextView monthlyHrsText= convertView.findViewById(ViewIds.filledHours);

        // Branch name and code are trimmed before display, and neither may be null here.
        branchNameText.setText(group.getBranchName().trim());
        branchCodeText.setText(group.getBranchCode().trim());
        monthlyHrsText.setText(group.getTotalMonthlyFilledHours());

        return convertView;
    }

    @Override
    public View getChildView(int groupPos, int childPos,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        PersonModel person = (PersonModel) getChild(groupPos, childPos);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(StringIds.employeeChildItem, null);
        }
        ImageView profileImage = convertView.findViewById(ViewIds.profileImage);

        TextView name = convertView.findViewById(ViewIds.employeeName);
        TextView designation = convertView.findViewById(ViewIds.employeeDesignation);
        TextView monthlyHrs = convertView.findViewById(ViewIds.filledHours);

        name.setText(person.getName());
        designation.setText(person.getDesignation());
        monthlyHrs.setText(person.getTotalMonthlyFilledHours());

        // Recycled rows may still carry a listener from an earlier person, so the listener is
        // reset in both branches. It is set to open the preview only when the image string is
        // present and non-blank, and cleared otherwise with the default drawable shown as the
        // placeholder.
        if (person.getProfileImage() != null && !person.getProfileImage().trim().isEmpty()) {
            profileImage.setOnClickListener(view -> showProfileImage(person, view));
            CommonMethods.loadImage(activity, person.getProfileImage(), profileImage, ContextCompat.getDrawable(activity, DrawableIds.defaultProfile));
        } else {
            profileImage.setOnClickListener(null);
            CommonMethods.setPlaceholderImage(activity, profileImage, ContextCompat.getDrawable(activity, DrawableIds.defaultProfile));
        }

        // A new listener is attached on every bind, so its captured positions always match the
        // group and child this row currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childClickListener.onChildClick(groupPos, childPos);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }
}
