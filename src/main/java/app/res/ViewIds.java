package app.res;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * View ids use type byte 0x09. This entry is index 0 of that type, and it is still a valid
 * non-zero id because the package and type bytes are set.
 */
public abstract class ViewIds {

    public static int viewA = 0x7f090000;

    // Names the code reads, bound to the generated resource ids.
    public static final int action_hidden_option = R.id.action_hidden_option;
    public static final int action_search = R.id.action_search;
    public static final int action_today_in = R.id.action_today_in;
    public static final int approveButton = R.id.approveButton;
    public static final int approveRejectDateText = R.id.approveRejectDateText;
    public static final int approveRejectLayout = R.id.approveRejectLayout;
    public static final int badgeFont = R.font.badge_font;
    public static final int balanceText = R.id.balanceText;
    public static final int callButton = R.id.callButton;
    public static final int cancelButton = R.id.cancelButton;
    public static final int codeText = R.id.codeText;
    public static final int colorLayout = R.id.colorLayout;
    public static final int dateRangeText = R.id.dateRangeText;
    public static final int daysText = R.id.daysText;
    public static final int designationText = R.id.designationText;
    public static final int employeeNameText = R.id.employeeNameText;
    public static final int emptyText = R.id.emptyText;
    public static final int entryDateText = R.id.entryDateText;
    public static final int extraText = R.id.extraText;
    public static final int iconView = R.id.iconView;
    public static final int leaveTypeText = R.id.leaveTypeText;
    public static final int nameText = R.id.nameText;
    public static final int personNameText = R.id.personNameText;
    public static final int photoView = R.id.photoView;
    public static final int proofIcon = R.id.proofIcon;
    public static final int reasonText = R.id.reasonText;
    public static final int rejectButton = R.id.rejectButton;
    public static final int rejectLayout = R.id.rejectLayout;
    public static final int rejectReasonText = R.id.rejectReasonText;
    public static final int remindButton = R.id.remindButton;
    public static final int rowLayout = R.id.rowLayout;
    public static final int rv_person_list = R.id.rv_person_list;
    public static final int toolbar = R.id.toolbar;
    public static final int unpaidBadge = R.id.unpaidBadge;
}
