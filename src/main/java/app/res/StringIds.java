/*
 * Maps names to string resource ids and, in the lower block, to many layout ids as well. The upper
 * block is plain non-final static ints with literal values, named by a letter and a numeric
 * suffix. The lower block copies final ids from the generated R class. Many of these are aliases:
 * two or three names resolve to one entry, so those names compare equal with ==, and a text change
 * made in the resource shows up under every alias at once. Read each right-hand side to know
 * whether a constant needs a string lookup or a layout inflater, since passing a layout id where a
 * string id is expected resolves to nothing useful.
 */
package app.res;

import in.belralia.usertimeslotgeofenceattendance.R;

public abstract class StringIds {

    /**
     * Non-final, so each read goes to the field at run time and none can label a switch case.
     * Values within a band rise with the letter but are not contiguous: stringL holds 0x7f0d0059
     * and stringM holds 0x7f0d005b. Never derive one field's value by adding to another.
     */
    public static int stringA = 0x7f0d003e;

    public static int stringB = 0x7f0d004f;

    public static int stringC = 0x7f0d0050;

    public static int stringD = 0x7f0d0051;

    public static int stringE = 0x7f0d0052;

    public static int stringF = 0x7f0d0053;

    public static int stringG = 0x7f0d0054;

    public static int stringH = 0x7f0d0055;

    public static int stringI = 0x7f0d0056;

    public static int stringJ = 0x7f0d0057;

    public static int stringK = 0x7f0d0058;

    public static int stringL = 0x7f0d0059;

    public static int stringM = 0x7f0d005b;

    public static int stringN = 0x7f0d005c;

    public static int stringO = 0x7f0d005d;

    public static int stringP = 0x7f0d005e;

    public static int stringQ = 0x7f0d005f;

    public static int stringR = 0x7f0d0060;

    public static int stringS = 0x7f0d0061;

    public static int stringT = 0x7f0d0062;

    public static int stringU = 0x7f0d0063;

    public static int stringV = 0x7f0d0064;

    public static int stringW = 0x7f0d0065;

    public static int stringX = 0x7f0d0066;

    public static int stringY = 0x7f0d0067;

    public static int stringZ = 0x7f0d0068;

    /**
     * The lowercase band holds lower values than the uppercase band above it, which runs from
     * stringA to stringZ. In value order the bands go a to z, then A to Z, then a0 to z0, then A0
     * to Z0, and so on, so stringz at 0x7f0d0036 comes before stringA at 0x7f0d003e. There is a
     * step inside this band too: stringq at 0x7f0d002c is followed by stringr at 0x7f0d002e.
     */
    public static int stringa = 0x7f0d001c;

    public static int stringb = 0x7f0d001d;

    public static int stringc = 0x7f0d001e;

    public static int stringd = 0x7f0d001f;

    public static int stringe = 0x7f0d0020;

    public static int stringf = 0x7f0d0021;

    public static int stringg = 0x7f0d0022;

    public static int stringh = 0x7f0d0023;

    public static int stringi = 0x7f0d0024;

    public static int stringj = 0x7f0d0025;

    public static int stringk = 0x7f0d0026;

    public static int stringl = 0x7f0d0027;

    public static int stringm = 0x7f0d0028;

    public static int stringn = 0x7f0d0029;

    public static int stringo = 0x7f0d002a;

    public static int stringp = 0x7f0d002b;

    public static int stringq = 0x7f0d002c;

    public static int stringr = 0x7f0d002e;

    public static int strings = 0x7f0d002f;

    public static int stringt = 0x7f0d0030;

    public static int stringu = 0x7f0d0031;

    public static int stringv = 0x7f0d0032;

    public static int stringw = 0x7f0d0033;

    public static int stringx = 0x7f0d0034;

    public static int stringy = 0x7f0d0035;

    public static int stringz = 0x7f0d0036;

    /**
     * The A0 band picks up where the a0 band below it ends: stringz0 holds 0x7f0d0086 and stringA0
     * holds 0x7f0d0087. It skips values twice, before stringL0 and before stringW0.
     */
    public static int stringA0 = 0x7f0d0087;

    public static int stringB0 = 0x7f0d0088;

    public static int stringC0 = 0x7f0d0089;

    public static int stringD0 = 0x7f0d008a;

    public static int stringE0 = 0x7f0d008b;

    public static int stringF0 = 0x7f0d008c;

    public static int stringG0 = 0x7f0d008d;

    public static int stringH0 = 0x7f0d008e;

    public static int stringI0 = 0x7f0d008f;

    public static int stringJ0 = 0x7f0d0090;

    public static int stringK0 = 0x7f0d0091;

    public static int stringL0 = 0x7f0d0093;

    public static int stringM0 = 0x7f0d0094;

    public static int stringN0 = 0x7f0d0095;

    public static int stringO0 = 0x7f0d0096;

    public static int stringP0 = 0x7f0d0097;

    public static int stringQ0 = 0x7f0d0098;

    public static int stringR0 = 0x7f0d0099;

    public static int stringS0 = 0x7f0d009a;

    public static int stringT0 = 0x7f0d009b;

    public static int stringU0 = 0x7f0d009c;

    public static int stringV0 = 0x7f0d009d;

    public static int stringW0 = 0x7f0d009f;

    public static int stringX0 = 0x7f0d00a0;

    public static int stringY0 = 0x7f0d00a1;

    public static int stringZ0 = 0x7f0d00a2;

    /**
     * Inside the a0 band the run breaks after stringl0 at 0x7f0d0074, and stringm0 resumes at
     * 0x7f0d0078.
     */
    public static int stringa0 = 0x7f0d0069;

    public static int stringb0 = 0x7f0d006a;

    public static int stringc0 = 0x7f0d006b;

    public static int stringd0 = 0x7f0d006c;

    public static int stringe0 = 0x7f0d006d;

    public static int stringf0 = 0x7f0d006e;

    public static int stringg0 = 0x7f0d006f;

    public static int stringh0 = 0x7f0d0070;

    public static int stringi0 = 0x7f0d0071;

    public static int stringj0 = 0x7f0d0072;

    public static int stringk0 = 0x7f0d0073;

    public static int stringl0 = 0x7f0d0074;

    public static int stringm0 = 0x7f0d0078;

    public static int stringn0 = 0x7f0d0079;

    public static int stringo0 = 0x7f0d007a;

    public static int stringp0 = 0x7f0d007b;

    public static int stringq0 = 0x7f0d007c;

    public static int stringr0 = 0x7f0d007d;

    public static int strings0 = 0x7f0d007e;

    public static int stringt0 = 0x7f0d007f;

    public static int stringu0 = 0x7f0d0080;

    public static int stringv0 = 0x7f0d0081;

    public static int stringw0 = 0x7f0d0082;

    public static int stringx0 = 0x7f0d0084;

    public static int stringy0 = 0x7f0d0085;

    public static int stringz0 = 0x7f0d0086;

    /**
     * The A1 band follows directly after stringz1, whose value is 0x7f0d0133. It skips one value
     * before stringU1.
     */
    public static int stringA1 = 0x7f0d0134;

    public static int stringB1 = 0x7f0d0135;

    public static int stringC1 = 0x7f0d0136;

    public static int stringD1 = 0x7f0d0137;

    public static int stringE1 = 0x7f0d0138;

    public static int stringF1 = 0x7f0d0139;

    public static int stringG1 = 0x7f0d013a;

    public static int stringH1 = 0x7f0d013b;

    public static int stringI1 = 0x7f0d013c;

    public static int stringJ1 = 0x7f0d013d;

    public static int stringK1 = 0x7f0d013e;

    public static int stringL1 = 0x7f0d013f;

    public static int stringM1 = 0x7f0d0140;

    public static int stringN1 = 0x7f0d0141;

    public static int stringO1 = 0x7f0d0142;

    public static int stringP1 = 0x7f0d0143;

    public static int stringQ1 = 0x7f0d0144;

    public static int stringR1 = 0x7f0d0145;

    public static int stringS1 = 0x7f0d0146;

    public static int stringT1 = 0x7f0d0147;

    public static int stringU1 = 0x7f0d0149;

    public static int stringV1 = 0x7f0d014a;

    public static int stringW1 = 0x7f0d014b;

    public static int stringX1 = 0x7f0d014c;

    public static int stringY1 = 0x7f0d014d;

    public static int stringZ1 = 0x7f0d014e;

    /**
     * The a1 band has the widest gaps in the class: after stringm1 at 0x7f0d00b0 comes stringn1 at
     * 0x7f0d00cd, and stringr1, strings1 and stringt1 each jump further ahead.
     */
    public static int stringa1 = 0x7f0d00a3;

    public static int stringb1 = 0x7f0d00a4;

    public static int stringc1 = 0x7f0d00a5;

    public static int stringd1 = 0x7f0d00a6;

    public static int stringe1 = 0x7f0d00a7;

    public static int stringf1 = 0x7f0d00a8;

    public static int stringg1 = 0x7f0d00a9;

    public static int stringh1 = 0x7f0d00aa;

    public static int stringi1 = 0x7f0d00ab;

    public static int stringj1 = 0x7f0d00ac;

    public static int stringk1 = 0x7f0d00ae;

    public static int stringl1 = 0x7f0d00af;

    public static int stringm1 = 0x7f0d00b0;

    public static int stringn1 = 0x7f0d00cd;

    public static int stringo1 = 0x7f0d00ce;

    public static int stringp1 = 0x7f0d00cf;

    public static int stringq1 = 0x7f0d00d0;

    public static int stringr1 = 0x7f0d0107;

    public static int strings1 = 0x7f0d0118;

    public static int stringt1 = 0x7f0d012c;

    public static int stringu1 = 0x7f0d012d;

    public static int stringv1 = 0x7f0d012e;

    public static int stringw1 = 0x7f0d012f;

    public static int stringx1 = 0x7f0d0131;

    public static int stringy1 = 0x7f0d0132;

    public static int stringz1 = 0x7f0d0133;

    /**
     * The last band stops at stringt2. It follows directly after stringZ1 and jumps from strings2
     * at 0x7f0d0162 to stringt2 at 0x7f0d016f.
     */
    public static int stringa2 = 0x7f0d014f;

    public static int stringb2 = 0x7f0d0150;

    public static int stringc2 = 0x7f0d0151;

    public static int stringd2 = 0x7f0d0152;

    public static int stringe2 = 0x7f0d0153;

    public static int stringf2 = 0x7f0d0154;

    public static int stringg2 = 0x7f0d0155;

    public static int stringh2 = 0x7f0d0156;

    public static int stringi2 = 0x7f0d0157;

    public static int stringj2 = 0x7f0d0158;

    public static int stringk2 = 0x7f0d015a;

    public static int stringl2 = 0x7f0d015b;

    public static int stringm2 = 0x7f0d015c;

    public static int stringn2 = 0x7f0d015d;

    public static int stringo2 = 0x7f0d015e;

    public static int stringp2 = 0x7f0d015f;

    public static int stringq2 = 0x7f0d0160;

    public static int stringr2 = 0x7f0d0161;

    public static int strings2 = 0x7f0d0162;

    public static int stringt2 = 0x7f0d016f;

    // Names the code reads, bound to the generated resource ids.
    public static final int absent = R.string.absent;
    /**
     * accuracy and accuracy_format resolve to the same string. If that string takes format
     * arguments, callers must pass them under either name.
     */
    public static final int absent_lowercase = R.string.absent_lowercase;
    public static final int accuracy = R.string.accuracy;
    public static final int accuracy_format = R.string.accuracy;
    /**
     * This is a layout id, not a string id, and more layout ids are mixed in alphabetically below.
     * Hand these to an inflater, never to a string lookup.
     */
    public static final int advancePayListLayout = R.layout.fragment_advance_pay_list;
    /**
     * alertTitle reads alert_title, which is a different entry from title_alert further down.
     */
    public static final int alertTitle = R.string.alert_title;
    public static final int allow = R.string.allow;
    public static final int announcementDeleted = R.string.announcementDeleted;
    public static final int announcementsTitle = R.string.announcementsTitle;
    public static final int appName = R.string.app_name;
    public static final int approveRequestMessage = R.string.approveRequestMessage;
    public static final int approveRequestTitle = R.string.approveRequestTitle;
    public static final int banner_ad_unit_id = R.string.banner_ad_unit_id;
    public static final int both_are_squared_properly_in_advance = R.string.both_are_squared_properly_in_advance;
    /**
     * The break buttons have three names each: breakStartText, button_start_break and
     * label_start_break give one id, and the three stop names give another.
     */
    public static final int breakStartText = R.string.button_start_break;
    public static final int breakStopText = R.string.button_stop_break;
    /**
     * The confirm-message names are aliases of the msg_confirm_break entries further down, and the
     * title names of the title_break entries, so each pair yields the same text.
     */
    public static final int break_start_confirm_message = R.string.msg_confirm_break_start;
    public static final int break_start_title = R.string.title_break_start;
    public static final int break_started = R.string.break_started;
    /**
     * break_started_successfully and break_started are the same string, as are the two stopped
     * names below.
     */
    public static final int break_started_successfully = R.string.break_started;
    public static final int break_stop_confirm_message = R.string.msg_confirm_break_stop;
    public static final int break_stop_title = R.string.title_break_stop;
    public static final int break_stopped = R.string.break_stopped;
    public static final int break_stopped_successfully = R.string.break_stopped;
    public static final int button_punch_in = R.string.button_punch_in;
    public static final int button_punch_out = R.string.button_punch_out;
    public static final int button_start_break = R.string.button_start_break;
    public static final int button_stop_break = R.string.button_stop_break;
    /**
     * calendarDayCell is a layout id.
     */
    public static final int calendarDayCell = R.layout.calendar_day_cell;
    /**
     * cancel, cancelButton and cancel_label are three distinct entries; of these, only cancel has
     * an alias here, label_cancel.
     */
    public static final int cancel = R.string.cancel;
    public static final int cancelButton = R.string.cancelButton;
    public static final int cancel_label = R.string.cancel_label;
    public static final int company_details_title = R.string.company_details_title;
    public static final int database_error_format = R.string.database_error_format;
    public static final int deviceAlreadyMappedMessage = R.string.deviceAlreadyMappedMessage;
    public static final int deviceAlreadyMappedTitle = R.string.deviceAlreadyMappedTitle;
    /**
     * These four dialog names and dialogResult are layout ids.
     */
    public static final int dialogResult = R.layout.dialog_result;
    public static final int dialog_advance_pay = R.layout.dialog_advance_pay;
    public static final int dialog_leave_details = R.layout.dialog_leave_details;
    public static final int dialog_qr_code = R.layout.dialog_qr_code;
    public static final int dialog_reject_reason = R.layout.dialog_reject_reason;
    /**
     * Both employee item names are layout ids.
     */
    public static final int employeeChildItem = R.layout.employee_child_item;
    public static final int employeeGroupItem = R.layout.employee_group_item;
    public static final int empty_location_message = R.string.empty_location_message;
    public static final int enter_break_reason = R.string.enter_break_reason;
    /**
     * enter_break_reason_message is an alias of enter_break_reason, not a separate message.
     */
    public static final int enter_break_reason_message = R.string.enter_break_reason;
    /**
     * errorTitle, error_title and title_error resolve to three different strings, so changing one
     * leaves the other two as they were.
     */
    public static final int errorTitle = R.string.errorTitle;
    public static final int error_message_format = R.string.error_message_format;
    public static final int error_occured_while_loading_advance_payments = R.string.error_occured_while_loading_advance_payments;
    public static final int error_title = R.string.error_title;
    /**
     * From here through fragment_pending_leaves every name is a layout id. Some differ from their
     * files: fragment_attendance reads fragment_attendance_month and fragmentLeaveStatus reads
     * fragment_leave_status2.
     */
    public static final int fragmentAttendanceSummary = R.layout.fragment_attendance_summary;
    public static final int fragmentCelebrations = R.layout.fragment_celebrations;
    public static final int fragmentEmployeeList = R.layout.fragment_employee_list;
    public static final int fragmentFindCompanyBranchOnMap = R.layout.fragment_find_company_branch_on_map;
    public static final int fragmentLeaveReport = R.layout.fragment_leave_report;
    public static final int fragmentLeaveStatus = R.layout.fragment_leave_status2;
    public static final int fragmentSubscriptionPlans = R.layout.fragment_subscription_plans;
    public static final int fragment_advance_pay = R.layout.fragment_advance_pay;
    public static final int fragment_attendance = R.layout.fragment_attendance_month;
    public static final int fragment_branch_list = R.layout.fragment_branch_list;
    public static final int fragment_break_list = R.layout.fragment_break_list;
    public static final int fragment_company_delete = R.layout.fragment_company_delete;
    public static final int fragment_help_list = R.layout.fragment_help_list;
    public static final int fragment_leave_application = R.layout.fragment_leave_application;
    public static final int fragment_pending_leaves = R.layout.fragment_pending_leaves;
    public static final int fromTimeDefault = R.string.from_time_default;
    public static final int grace_time_empty_message = R.string.grace_time_empty_message;
    public static final int grace_time_invalid_message = R.string.grace_time_invalid_message;
    public static final int grace_time_range_message = R.string.grace_time_range_message;
    public static final int grace_time_usage_empty_message = R.string.grace_time_usage_empty_message;
    public static final int grace_time_usage_invalid_message = R.string.grace_time_usage_invalid_message;
    public static final int half_day = R.string.half_day;
    public static final int half_day_leave = R.string.half_day_leave;
    /**
     * Both header names are layout ids.
     */
    public static final int header_break_type = R.layout.header_break_type;
    public static final int header_leave_type = R.layout.header_leave_type;
    /**
     * help_message reads attendance_help_message, and title_help further down is an alias of
     * help_title.
     */
    public static final int help_message = R.string.attendance_help_message;
    public static final int help_title = R.string.help_title;
    public static final int hours_minutes_format = R.string.hours_minutes_format;
    /**
     * image_uploaded_successfully and selfie_uploaded are one string, so editing the text changes
     * both messages.
     */
    public static final int image_uploaded_successfully = R.string.selfie_uploaded;
    public static final int inside_branch = R.string.inside_branch;
    /**
     * invalidLocationMessage, invalid_location and invalid_location_message are three names for
     * one string.
     */
    public static final int invalidLocationMessage = R.string.invalid_location;
    public static final int invalid_location = R.string.invalid_location;
    public static final int invalid_location_message = R.string.invalid_location;
    /**
     * itemEmpty and item_empty are aliases of one layout. itemLocation reads itemlocation and
     * itemPerson reads itemperson, which are different layouts from item_location and item_person,
     * so the camel and snake names here pick different files.
     */
    public static final int itemEmpty = R.layout.item_empty;
    public static final int itemHelp = R.layout.item_help;
    public static final int itemLocation = R.layout.itemlocation;
    public static final int itemPerson = R.layout.itemperson;
    /**
     * Every name from here through item_qr_code_details is a layout id.
     */
    public static final int item_attendance = R.layout.item_attendance;
    public static final int item_break_type = R.layout.item_break_type;
    public static final int item_empty = R.layout.item_empty;
    public static final int item_file = R.layout.item_file;
    public static final int item_image_page = R.layout.item_image_page;
    public static final int item_leave_type = R.layout.item_leave_type;
    public static final int item_location = R.layout.item_location;
    public static final int item_no_data = R.layout.item_no_data;
    public static final int item_person = R.layout.item_person;
    public static final int item_qr_code_details = R.layout.item_qr_code_details;
    /**
     * label_cancel is an alias of cancel, while label_ok below is its own entry, distinct from ok.
     */
    public static final int label_cancel = R.string.cancel;
    public static final int label_finish = R.string.label_finish;
    public static final int label_next = R.string.label_next;
    public static final int label_ok = R.string.label_ok;
    /**
     * The four label names are aliases of the button strings.
     */
    public static final int label_punch_in = R.string.button_punch_in;
    public static final int label_punch_out = R.string.button_punch_out;
    public static final int label_start_break = R.string.button_start_break;
    public static final int label_stop_break = R.string.button_stop_break;
    public static final int late = R.string.late;
    public static final int leave = R.string.leave;
    /**
     * locationErrorText and location_error yield the same id.
     */
    public static final int locationErrorText = R.string.location_error;
    public static final int locationListTitle = R.string.locationListTitle;
    public static final int location_error = R.string.location_error;
    public static final int location_not_found = R.string.location_not_found;
    /**
     * location_permission_name is an alias of location_permission.
     */
    public static final int location_permission = R.string.location_permission;
    public static final int location_permission_name = R.string.location_permission;
    /**
     * map_info_window is a layout id.
     */
    public static final int map_info_window = R.layout.map_info_window;
    public static final int msg_confirm_break_start = R.string.msg_confirm_break_start;
    public static final int msg_confirm_break_stop = R.string.msg_confirm_break_stop;
    public static final int msg_confirm_punch_in = R.string.msg_confirm_punch_in;
    public static final int msg_confirm_punch_out = R.string.msg_confirm_punch_out;
    public static final int msg_load_failed = R.string.msg_load_failed;
    public static final int no = R.string.no;
    /**
     * no_internet is an alias of no_internet_connection.
     */
    public static final int no_internet = R.string.no_internet_connection;
    public static final int no_internet_connection = R.string.no_internet_connection;
    public static final int no_person_found_at_location = R.string.no_person_found_at_location;
    public static final int no_punch_out = R.string.no_punch_out;
    public static final int no_record_found = R.string.no_record_found;
    public static final int non_working_day = R.string.non_working_day;
    /**
     * notNow, not_now and permission_negative_label all yield one id, and
     * permission_positive_label below shares its id with allow.
     */
    public static final int notNow = R.string.not_now;
    public static final int not_now = R.string.not_now;
    public static final int notify_me = R.string.notify_me;
    public static final int off_lowercase = R.string.off_lowercase;
    /**
     * ok, okButton, ok_label and label_ok are four separate entries, not aliases.
     */
    public static final int ok = R.string.ok;
    public static final int okButton = R.string.okButton;
    public static final int ok_label = R.string.ok_label;
    public static final int on_time = R.string.on_time;
    public static final int onboarding_description_1 = R.string.onboarding_description_1;
    public static final int onboarding_description_2 = R.string.onboarding_description_2;
    public static final int onboarding_description_3 = R.string.onboarding_description_3;
    public static final int onboarding_description_4 = R.string.onboarding_description_4;
    public static final int onboarding_description_5 = R.string.onboarding_description_5;
    public static final int onboarding_heading_1 = R.string.onboarding_heading_1;
    public static final int onboarding_heading_2 = R.string.onboarding_heading_2;
    public static final int onboarding_heading_3 = R.string.onboarding_heading_3;
    public static final int onboarding_heading_4 = R.string.onboarding_heading_4;
    public static final int onboarding_heading_5 = R.string.onboarding_heading_5;
    public static final int openSettings = R.string.open_settings;
    public static final int out_of_range = R.string.out_of_range;
    public static final int out_of_range_break_start = R.string.out_of_range_break_start;
    public static final int out_of_range_break_stop = R.string.out_of_range_break_stop;
    public static final int out_of_range_punch_in = R.string.out_of_range_punch_in;
    public static final int out_of_range_punch_out = R.string.out_of_range_punch_out;
    public static final int payroll_summary = R.string.payroll_summary;
    /**
     * permissionTitleFormat has its own entry, while permission_rationale_format shares the
     * permission_rationale string, so any format arguments apply under both names.
     */
    public static final int permissionTitleFormat = R.string.permission_title_format;
    public static final int permission_negative_label = R.string.not_now;
    public static final int permission_positive_label = R.string.allow;
    public static final int permission_rationale = R.string.permission_rationale;
    public static final int permission_rationale_format = R.string.permission_rationale;
    public static final int phoneMapping = R.string.phoneMapping;
    public static final int phoneMappingApproved = R.string.phoneMappingApproved;
    public static final int phoneMappingApprovedFor = R.string.phoneMappingApprovedFor;
    public static final int phoneMappingRejectedFor = R.string.phoneMappingRejectedFor;
    public static final int phoneMappingRequests = R.string.phoneMappingRequests;
    public static final int present = R.string.present;
    public static final int present_but_absent = R.string.present_but_absent;
    public static final int present_hours = R.string.present_hours;
    public static final int proceed = R.string.proceed;
    public static final int public_holiday = R.string.public_holiday;
    /**
     * punchInText and punchOutText are aliases of the punch buttons, giving the same ids as
     * button_punch_in and button_punch_out.
     */
    public static final int punchInText = R.string.button_punch_in;
    public static final int punchOutText = R.string.button_punch_out;
    /**
     * Both confirm-message names are aliases of the msg_confirm_punch strings listed above.
     */
    public static final int punch_in_confirm_message = R.string.msg_confirm_punch_in;
    public static final int punch_in_success = R.string.punch_in_success;
    public static final int punch_in_title = R.string.title_punch_in;
    public static final int punch_out_confirm_message = R.string.msg_confirm_punch_out;
    public static final int punch_out_success = R.string.punch_out_success;
    public static final int punch_out_title = R.string.title_punch_out;
    /**
     * punched_in_successfully and punch_in_success are one string, and the two punch-out success
     * names are likewise one.
     */
    public static final int punched_in_successfully = R.string.punch_in_success;
    public static final int punched_out_successfully = R.string.punch_out_success;
    public static final int reject = R.string.reject;
    public static final int rejectRequestMessage = R.string.rejectRequestMessage;
    public static final int rejectRequestTitle = R.string.rejectRequestTitle;
    public static final int reminder_time_updated = R.string.reminder_time_updated;
    /**
     * select_break_type_message is an alias of select_break_type, but select_break_type_title
     * reads title_select_break, a different string.
     */
    public static final int select_break_type = R.string.select_break_type;
    public static final int select_break_type_message = R.string.select_break_type;
    public static final int select_break_type_title = R.string.title_select_break;
    public static final int selfie_uploaded = R.string.selfie_uploaded;
    public static final int settings = R.string.settings;
    /**
     * sheetBroadcastNotification is a layout id.
     */
    public static final int sheetBroadcastNotification = R.layout.sheet_broadcast_notification;
    /**
     * The status aliases do not follow their names. status_attendance_completed gives the
     * punched-out text, status_punch_in gives the not-punched-in text, and status_punch_out gives
     * the punched-in text. So StringIds.status_punch_out == StringIds.status_punched_in is true,
     * and code that shows status_punch_out after a punch in displays the punched-in status.
     */
    public static final int status_attendance_completed = R.string.status_punched_out;
    public static final int status_not_punched_in = R.string.status_not_punched_in;
    public static final int status_on_break = R.string.status_on_break;
    public static final int status_punch_in = R.string.status_not_punched_in;
    public static final int status_punch_out = R.string.status_punched_in;
    public static final int status_punched_in = R.string.status_punched_in;
    public static final int status_punched_out = R.string.status_punched_out;
    public static final int switch_company_dialog_message = R.string.switch_company_dialog_message;
    public static final int switch_company_dialog_title = R.string.switch_company_dialog_title;
    public static final int this_refer_hours_count_on_days_present_but_absent = R.string.this_refer_hours_count_on_days_present_but_absent;
    public static final int this_refer_non_working_hours_count_for_full_day_leave = R.string.this_refer_non_working_hours_count_for_full_day_leave;
    public static final int this_refer_present_hours = R.string.this_refer_present_hours;
    public static final int this_refer_total_days_in_the_selected_month = R.string.this_refer_total_days_in_the_selected_month;
    public static final int this_refer_worked_or_present_days_and_also_days_of_half_present_or_half_absent = R.string.this_refer_worked_or_present_days_and_also_days_of_half_present_or_half_absent;
    public static final int this_refer_working_days_in_the_selected_month = R.string.this_refer_working_days_in_the_selected_month;
    public static final int title_alert = R.string.title_alert;
    public static final int title_attendance = R.string.title_attendance;
    public static final int title_break_start = R.string.title_break_start;
    public static final int title_break_stop = R.string.title_break_stop;
    public static final int title_error = R.string.title_error;
    /**
     * title_help shares its id with help_title.
     */
    public static final int title_help = R.string.help_title;
    public static final int title_mark_attendance = R.string.title_mark_attendance;
    public static final int title_note = R.string.title_note;
    public static final int title_note_1 = R.string.title_note_1;
    public static final int title_out_of_range = R.string.title_out_of_range;
    public static final int title_punch_in = R.string.title_punch_in;
    public static final int title_punch_out = R.string.title_punch_out;
    public static final int title_select_break = R.string.title_select_break;
    public static final int toTimeDefault = R.string.to_time_default;
    /**
     * Bound to a layout id, not a string id.
     */
    public static final int v = R.layout.v;
    public static final int work_days = R.string.work_days;
    public static final int worked = R.string.worked;
    public static final int year_label = R.string.year_label;
    public static final int yes = R.string.yes;
}
