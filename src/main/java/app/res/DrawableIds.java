/*
 * Names drawable resource ids for the rest of the program. The first block is plain non-final
 * static ints with literal values, named by a letter with an optional 0 suffix. The second block
 * copies final ids from the generated R.drawable class and carries many aliases, where several
 * names resolve to one drawable. Because aliases hold the same int, code that compares ids with ==
 * treats them as equal, yet pointing one alias at another drawable leaves its siblings unchanged.
 * Every value is an id and has to be resolved into a drawable before it can be drawn.
 */
package app.res;

import in.belralia.usertimeslotgeofenceattendance.R;

public abstract class DrawableIds {

    /**
     * From A to K each uppercase letter has a 0-suffixed partner holding a separate value; the
     * partners sit in a higher run of values than the plain letters.
     */
    public static int drawableA = 0x7f080205;
    public static int drawableA0 = 0x7f08029f;

    public static int drawableB = 0x7f080208;
    public static int drawableB0 = 0x7f0802a0;

    public static int drawableC = 0x7f08020a;
    public static int drawableC0 = 0x7f0802a2;

    public static int drawableD = 0x7f080219;
    public static int drawableD0 = 0x7f0802a3;

    public static int drawableE = 0x7f08021b;
    public static int drawableE0 = 0x7f0802a4;

    public static int drawableF = 0x7f080228;
    public static int drawableF0 = 0x7f0802be;

    public static int drawableG = 0x7f080229;
    public static int drawableG0 = 0x7f0802e7;

    public static int drawableH = 0x7f08022a;
    public static int drawableH0 = 0x7f080304;

    public static int drawableI = 0x7f080249;
    public static int drawableI0 = 0x7f080305;

    public static int drawableJ = 0x7f080250;
    public static int drawableJ0 = 0x7f08030c;

    public static int drawableK = 0x7f080251;
    public static int drawableK0 = 0x7f080325;

    /**
     * L through Z have no 0-suffixed partner, and their values keep rising with the letter, from L
     * up to Z.
     */
    public static int drawableL = 0x7f080252;
    public static int drawableM = 0x7f080253;
    public static int drawableN = 0x7f080254;
    public static int drawableO = 0x7f080261;
    public static int drawableP = 0x7f080264;
    public static int drawableQ = 0x7f080265;
    public static int drawableR = 0x7f080268;
    public static int drawableS = 0x7f08026a;
    public static int drawableT = 0x7f080273;
    public static int drawableU = 0x7f080279;
    public static int drawableV = 0x7f08027a;
    public static int drawableW = 0x7f08027b;
    public static int drawableX = 0x7f08027c;
    public static int drawableY = 0x7f08027d;
    public static int drawableZ = 0x7f08027e;

    /**
     * Every lowercase letter from a to z has a 0-suffixed partner. The plain letters hold the
     * lowest values in the class, so sorting by value does not keep a letter next to its partner;
     * for example, drawablea sits far below drawablea0.
     */
    public static int drawablea = 0x7f080082;
    public static int drawablea0 = 0x7f08027f;

    public static int drawableb = 0x7f080083;
    public static int drawableb0 = 0x7f080280;

    public static int drawablec = 0x7f080089;
    public static int drawablec0 = 0x7f080281;

    public static int drawabled = 0x7f08008a;
    public static int drawabled0 = 0x7f080282;

    public static int drawablee = 0x7f08008b;
    public static int drawablee0 = 0x7f080283;

    public static int drawablef = 0x7f08008c;
    public static int drawablef0 = 0x7f080284;

    public static int drawableg = 0x7f08008d;
    public static int drawableg0 = 0x7f080285;

    public static int drawableh = 0x7f08008f;
    public static int drawableh0 = 0x7f080286;

    public static int drawablei = 0x7f080090;
    public static int drawablei0 = 0x7f080287;

    public static int drawablej = 0x7f080092;
    public static int drawablej0 = 0x7f080288;

    public static int drawablek = 0x7f080097;
    public static int drawablek0 = 0x7f080289;

    public static int drawablel = 0x7f08009a;
    public static int drawablel0 = 0x7f08028a;

    public static int drawablem = 0x7f08009c;
    public static int drawablem0 = 0x7f08028b;

    public static int drawablen = 0x7f08009d;
    public static int drawablen0 = 0x7f08028c;

    public static int drawableo = 0x7f08009e;
    public static int drawableo0 = 0x7f08028d;

    public static int drawablep = 0x7f08009f;
    public static int drawablep0 = 0x7f08028e;

    public static int drawableq = 0x7f0800a1;
    public static int drawableq0 = 0x7f08028f;

    public static int drawabler = 0x7f0800a4;
    public static int drawabler0 = 0x7f080290;

    public static int drawables = 0x7f0800a7;
    public static int drawables0 = 0x7f080291;

    public static int drawablet = 0x7f0800ad;
    public static int drawablet0 = 0x7f080292;

    public static int drawableu = 0x7f0800ae;
    public static int drawableu0 = 0x7f080293;

    public static int drawablev = 0x7f0800b4;
    public static int drawablev0 = 0x7f080294;

    public static int drawablew = 0x7f0800b8;
    public static int drawablew0 = 0x7f080295;

    public static int drawablex = 0x7f0800cb;
    public static int drawablex0 = 0x7f080296;

    public static int drawabley = 0x7f0800ef;
    public static int drawabley0 = 0x7f080298;

    /**
     * Being non-final, none of these fields is a constant expression, so none can label a switch
     * case, and each read picks up the field's current value.
     */
    public static int drawablez = 0x7f080203;
    public static int drawablez0 = 0x7f08029a;

    // Names the code reads, bound to the generated resource ids.
    public static final int E0 = R.drawable.e0;
    public static final int badge = R.drawable.badge;
    public static final int bgFail = R.drawable.bg_fail;
    public static final int bgSuccess = R.drawable.bg_success;
    /**
     * The three balance backgrounds, negative, positive and zero, are separate drawables, so each
     * sign can be styled on its own.
     */
    public static final int bg_balance_negative = R.drawable.bg_balance_negative;
    public static final int bg_balance_positive = R.drawable.bg_balance_positive;
    public static final int bg_balance_zero = R.drawable.bg_balance_zero;
    public static final int breakIcon = R.drawable.break_icon;
    public static final int buyPlanBackground = R.drawable.buy_plan_background;
    public static final int cancelPlanBackground = R.drawable.cancel_plan_background;
    public static final int clockInReminderIcon = R.drawable.clock_in_reminder_icon;
    public static final int company_logo = R.drawable.company_logo;
    public static final int currentLocationIcon = R.drawable.current_location_icon;
    public static final int current_location_bg = R.drawable.current_location_bg;
    /**
     * defaultProfile, defaultProfileImage, icDefaultProfile, ic_avatar_placeholder,
     * ic_profile_placeholder, profilePlaceholder, userPlaceholder and ic_no_user_image all resolve
     * to distinct drawables. Replacing the image behind one of them changes only the callers that
     * use that name.
     */
    public static final int defaultProfile = R.drawable.default_profile;
    public static final int defaultProfileImage = R.drawable.default_profile_image;
    public static final int e = R.drawable.e;
    public static final int empty_notification = R.drawable.empty_notification;
    public static final int extra_location_bg = R.drawable.extra_location_bg;
    public static final int f = R.drawable.f;
    /**
     * The full-day and half-day selected and unselected names are four separate drawables; none is
     * an alias of another.
     */
    public static final int full_day_selected = R.drawable.full_day_selected;
    public static final int full_day_unselected = R.drawable.full_day_unselected;
    public static final int g = R.drawable.g;
    public static final int gray_absent = R.drawable.gray_absent;
    public static final int green_clockin = R.drawable.green_clockin;
    public static final int half_day_selected = R.drawable.half_day_selected;
    public static final int half_day_unselected = R.drawable.half_day_unselected;
    public static final int icArrow = R.drawable.ic_arrow;
    public static final int icDefaultProfile = R.drawable.ic_default_profile;
    /**
     * The grid and list names reach into the same ic_module family. icGridModule31 resolves to the
     * very drawable that icModule31 and ic_module_31 also name, so all three ids compare equal.
     * icGridModule32 to 36, icGridModule41 to 43 and icListModule21 and 22 each have only the one
     * name in this class.
     */
    public static final int icGridModule31 = R.drawable.ic_module_31;
    public static final int icGridModule32 = R.drawable.ic_module_32;
    public static final int icGridModule33 = R.drawable.ic_module_33;
    public static final int icGridModule34 = R.drawable.ic_module_34;
    public static final int icGridModule35 = R.drawable.ic_module_35;
    public static final int icGridModule36 = R.drawable.ic_module_36;
    public static final int icGridModule41 = R.drawable.ic_module_41;
    public static final int icGridModule42 = R.drawable.ic_module_42;
    public static final int icGridModule43 = R.drawable.ic_module_43;
    public static final int icListModule21 = R.drawable.ic_module_21;
    public static final int icListModule22 = R.drawable.ic_module_22;
    /**
     * icModuleN and ic_module_N are aliases for 1 to 10, 12 to 14, 16 and 31, so icModule7 and
     * ic_module_7 both give R.drawable.ic_module_7. icModule11 and icModule17 have no snake_case
     * twin, and no name in this class reaches a module 15 drawable.
     */
    public static final int icModule1 = R.drawable.ic_module_1;
    public static final int icModule10 = R.drawable.ic_module_10;
    public static final int icModule11 = R.drawable.ic_module_11;
    public static final int icModule12 = R.drawable.ic_module_12;
    public static final int icModule13 = R.drawable.ic_module_13;
    public static final int icModule14 = R.drawable.ic_module_14;
    public static final int icModule16 = R.drawable.ic_module_16;
    public static final int icModule17 = R.drawable.ic_module_17;
    public static final int icModule2 = R.drawable.ic_module_2;
    public static final int icModule3 = R.drawable.ic_module_3;
    public static final int icModule31 = R.drawable.ic_module_31;
    public static final int icModule4 = R.drawable.ic_module_4;
    public static final int icModule5 = R.drawable.ic_module_5;
    public static final int icModule6 = R.drawable.ic_module_6;
    public static final int icModule7 = R.drawable.ic_module_7;
    public static final int icModule8 = R.drawable.ic_module_8;
    public static final int icModule9 = R.drawable.ic_module_9;
    public static final int icYoutube = R.drawable.ic_youtube;
    public static final int ic_arrow_back_black = R.drawable.ic_arrow_back_black;
    public static final int ic_attendance_edit = R.drawable.ic_attendance_edit;
    public static final int ic_avatar_placeholder = R.drawable.ic_avatar_placeholder;
    public static final int ic_break = R.drawable.ic_break;
    public static final int ic_broadcast = R.drawable.ic_broadcast;
    public static final int ic_camera = R.drawable.ic_camera;
    public static final int ic_employee_in_out = R.drawable.ic_employee_in_out;
    public static final int ic_leave = R.drawable.ic_leave;
    public static final int ic_location = R.drawable.ic_location;
    public static final int ic_module_1 = R.drawable.ic_module_1;
    public static final int ic_module_10 = R.drawable.ic_module_10;
    public static final int ic_module_12 = R.drawable.ic_module_12;
    public static final int ic_module_13 = R.drawable.ic_module_13;
    public static final int ic_module_14 = R.drawable.ic_module_14;
    public static final int ic_module_16 = R.drawable.ic_module_16;
    public static final int ic_module_2 = R.drawable.ic_module_2;
    public static final int ic_module_3 = R.drawable.ic_module_3;
    public static final int ic_module_31 = R.drawable.ic_module_31;
    public static final int ic_module_4 = R.drawable.ic_module_4;
    public static final int ic_module_5 = R.drawable.ic_module_5;
    public static final int ic_module_6 = R.drawable.ic_module_6;
    public static final int ic_module_7 = R.drawable.ic_module_7;
    public static final int ic_module_8 = R.drawable.ic_module_8;
    public static final int ic_module_9 = R.drawable.ic_module_9;
    public static final int ic_no_user_image = R.drawable.ic_no_user_image;
    public static final int ic_note = R.drawable.ic_note;
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int ic_notification_default = R.drawable.ic_notification_default;
    public static final int ic_pdf = R.drawable.ic_pdf;
    public static final int ic_person = R.drawable.ic_person;
    public static final int ic_personal_device = R.drawable.ic_personal_device;
    public static final int ic_phone_mapping = R.drawable.ic_phone_mapping;
    public static final int ic_profile_placeholder = R.drawable.ic_profile_placeholder;
    public static final int ic_registration = R.drawable.ic_registration;
    public static final int ic_rights = R.drawable.ic_rights;
    public static final int ic_xls = R.drawable.ic_xls;
    /**
     * The two members of the pairs iconCollapsed and iconExpanded, iconFail and iconSuccess, and
     * bgFail and bgSuccess are each their own drawable, so a state change must pick the other name
     * and not reuse the first.
     */
    public static final int iconCollapsed = R.drawable.icon_collapsed;
    public static final int iconExpanded = R.drawable.icon_expanded;
    public static final int iconFail = R.drawable.icon_fail;
    public static final int iconSuccess = R.drawable.icon_success;
    public static final int image_placeholder = R.drawable.image_placeholder;
    /**
     * The six rotated images are distinct drawables with no aliases among them.
     */
    public static final int img_business_90deg = R.drawable.img_business_90deg;
    public static final int img_campus_90deg = R.drawable.img_campus_90deg;
    public static final int img_company_thumb = R.drawable.img_company_thumb;
    public static final int img_skyscraper_90deg = R.drawable.img_skyscraper_90deg;
    public static final int img_team_90deg = R.drawable.img_team_90deg;
    public static final int img_work_90deg = R.drawable.img_work_90deg;
    public static final int late_badge_bg = R.drawable.late_badge_bg;
    public static final int no_image = R.drawable.no_image;
    public static final int o0 = R.drawable.o0;
    /**
     * on_time_badge_bg and rounded_rectangle_on_time are different drawables, as are late_badge_bg
     * and rounded_rectangle_late, so changing one badge shape leaves the other as it was.
     */
    public static final int on_time_badge_bg = R.drawable.on_time_badge_bg;
    public static final int orange_leave = R.drawable.orange_leave;
    public static final int p0 = R.drawable.p0;
    public static final int profilePlaceholder = R.drawable.profile_placeholder;
    public static final int qr_code_placeholder = R.drawable.qr_code_placeholder;
    public static final int rounded_rectangle_late = R.drawable.rounded_rectangle_late;
    public static final int rounded_rectangle_light_green = R.drawable.rounded_rectangle_light_green;
    public static final int rounded_rectangle_on_time = R.drawable.rounded_rectangle_on_time;
    public static final int selectedLocationIcon = R.drawable.selected_location_icon;
    public static final int selected_location_bg = R.drawable.selected_location_bg;
    public static final int selfie_placeholder = R.drawable.selfie_placeholder;
    public static final int shape_rectangle_green_color = R.drawable.shape_rectangle_green_color;
    public static final int shape_rectangle_red_color = R.drawable.shape_rectangle_red_color;
    public static final int subscriptionCardBackground = R.drawable.subscription_card_background;
    public static final int unpaidBreakIcon = R.drawable.unpaid_break_icon;
    public static final int user = R.drawable.user;
    public static final int userPlaceholder = R.drawable.user_image_placeholder;
    public static final int workIcon = R.drawable.work_icon;
    public static final int z = R.drawable.z;
}
