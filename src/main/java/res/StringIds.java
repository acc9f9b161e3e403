package res;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class StringIds {

    // Names the code reads, bound to the generated resource ids.
    public static final int activityAddWorkArea = R.layout.activity_add_work_area;
    public static final int activity_report = R.layout.activity_report;
    public static final int addBranchFailed = R.string.branch_add_failed_format;
    public static final int addBranchTipButton = R.string.showcaseDismissText;
    public static final int addBranchTipMessage = R.string.showcaseAddBranchDescription;
    public static final int addBranchTipTitle = R.string.showcaseAddBranchTitle;
    public static final int addBranchTitle = R.string.add_branch_title;
    public static final int addWorkAreaDialog = R.layout.dialog_add_work_area;
    public static final int alertTitle = R.string.alertTitle;
    public static final int branchAdded = R.string.branch_added;
    public static final int branchDeleted = R.string.branchDeletedMessage;
    public static final int branchUpdated = R.string.branch_updated;
    public static final int branchesTitle = R.string.branchListTitle;
    public static final int cancel = R.string.cancel;
    public static final int celebrationListItem = R.layout.celebration_list_item;
    public static final int checkBranchFailed = R.string.branch_check_failed_format;
    public static final int deleteBranchMessage = R.string.deleteBranchMessage;
    public static final int deleteBranchTitle = R.string.deleteBranchTitle;
    public static final int deviceMappingListItem = R.layout.device_mapping_list_item;
    public static final int dialogButton = R.string.dialogButton;
    public static final int duplicateBranchCode = R.string.branch_code_exists;
    public static final int emptyListItem = R.layout.empty_list_item;
    public static final int empty_location_message = R.string.empty_location_message;
    public static final int enterBranchName = R.string.enterBranchName;
    public static final int errorMessageFormat = R.string.errorMessageFormat;
    public static final int errorTitle = R.string.errorTitle;
    public static final int fragmentBranchList = R.layout.fragment_branch_list_editable;
    public static final int friday = R.string.friday;
    public static final int fullDayLeave = R.string.fullDayLeave;
    public static final int halfDayLeave = R.string.halfDayLeave;
    public static final int item_location_spinner = R.layout.item_location_spinner;
    public static final int locationListItem = R.layout.location_list_item;
    public static final int locationPlaceholder = R.string.locationPlaceholder;
    public static final int monday = R.string.monday;
    public static final int noInternetConnection = R.string.common_no_internet_message;
    public static final int ok = R.string.ok;
    public static final int permission_dialog_negative = R.string.permission_dialog_negative;
    public static final int permission_dialog_positive = R.string.permission_dialog_positive;
    public static final int permission_dialog_settings = R.string.permission_dialog_settings;
    public static final int personFormInfo = R.string.personFormInfo;
    public static final int personListItem = R.layout.person_list_item;
    public static final int saturday = R.string.saturday;
    public static final int spinner_item = R.layout.spinner_item;
    public static final int sunday = R.string.sunday;
    public static final int thursday = R.string.thursday;
    public static final int tuesday = R.string.tuesday;
    public static final int unpaidFullDayLeave = R.string.unpaidFullDayLeave;
    public static final int unpaidHalfDayLeave = R.string.unpaidHalfDayLeave;
    public static final int updateBranchFailed = R.string.branch_update_failed_format;
    public static final int wednesday = R.string.wednesday;
}
