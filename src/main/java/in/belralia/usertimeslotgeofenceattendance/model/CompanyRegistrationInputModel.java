/*
 * Carries a company's registration settings as a serializable bean whose defaults are set when its
 * fields are initialized: identity, subscription, employee count, grace time, back-dated leave and
 * geofencing. No method validates fields or relates one field to another. Dates and the blocked
 * flag are kept as strings and the on/off options as ints, so callers must parse and range-check
 * them.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;

import java.io.Serializable;

public class CompanyRegistrationInputModel implements Serializable
{
    private String name;
    private String code;
    private String logoImageUrl;
    private String appVersion;
    private String registrationDate;
    private String subscriptionPlanDetail;
    private String subscriptionPlanExpiryDate;
    /**
     * Held as a string, not a boolean; the default is the text "false" produced by String.valueOf,
     * so code reading it must compare text, and the setter accepts any string, null included.
     */
    private String isBlocked=String.valueOf(false);
    private int helpingMinutes;
    private int totalBuyEmployees=0;
    /**
     * A boxed Boolean that starts at null, so the getter can report an unset state apart from true
     * or false, and unboxing that null into a boolean throws NullPointerException. The setter
     * takes a primitive, so once it is called the field cannot return to null through this class.
     */
    private Boolean allowGeofencingFeatureToMarkAttendance=null;
    private int graceTimeInMinutes=0;
    /**
     * Grace time and back-dated leave use ints as on/off switches rather than booleans. Grace time
     * starts off (0) and back-dated leave entry starts on (1), while the setters store any int
     * without checking that it is 0 or 1.
     */
    private int isGraceTimeEnable=0;
    private int graceTimeUsageLimit=0;
    private int isBackDateLeaveEntryEnable=1;
    /**
     * The default comes from AppConstants when the object is built; setBackDateLimitForLeaveEntry
     * then overwrites it with any int, negatives included.
     */
    private int backDateLimitForLeaveEntry= AppConstants.DEFAULT_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY;

    public String getAppVersion() {
        return appVersion;
    }

    public int getBackDateLimitForLeaveEntry() {
        return backDateLimitForLeaveEntry;
    }

    public String getCode() {
        return code;
    }

    public int getGraceTimeInMinutes() {
        return graceTimeInMinutes;
    }

    public int getGraceTimeUsageLimit() {
        return graceTimeUsageLimit;
    }

    public int getHelpingMinutes() {
        return helpingMinutes;
    }

    public int getIsBackDateLeaveEntryEnable() {
        return isBackDateLeaveEntryEnable;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public int getIsGraceTimeEnable() {
        return isGraceTimeEnable;
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    public String getName() {
        return name;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getSubscriptionPlanDetail() {
        return subscriptionPlanDetail;
    }

    public String getSubscriptionPlanExpiryDate() {
        return subscriptionPlanExpiryDate;
    }

    public int getTotalBuyEmployees() {
        return totalBuyEmployees;
    }

    public Boolean isAllowGeofencingFeatureToMarkAttendance() {
        return allowGeofencingFeatureToMarkAttendance;
    }

    public void setAllowGeofencingFeatureToMarkAttendance(boolean allowGeofencingFeatureToMarkAttendance) {
        this.allowGeofencingFeatureToMarkAttendance = allowGeofencingFeatureToMarkAttendance;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBackDateLimitForLeaveEntry(int backDateLimitForLeaveEntry) {
        this.backDateLimitForLeaveEntry = backDateLimitForLeaveEntry;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGraceTimeInMinutes(int graceTimeInMinutes) {
        this.graceTimeInMinutes = graceTimeInMinutes;
    }

    public void setGraceTimeUsageLimit(int graceTimeUsageLimit) {
        this.graceTimeUsageLimit = graceTimeUsageLimit;
    }

    public void setHelpingMinutes(int helpingMinutes) {
        this.helpingMinutes = helpingMinutes;
    }

    public void setIsBackDateLeaveEntryEnable(int isBackDateLeaveEntryEnable) {
        this.isBackDateLeaveEntryEnable = isBackDateLeaveEntryEnable;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setIsGraceTimeEnable(int isGraceTimeEnable) {
        this.isGraceTimeEnable = isGraceTimeEnable;
    }

    public void setLogoImageUrl(String logoImageUrl) {
        this.logoImageUrl = logoImageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setSubscriptionPlanDetail(String subscriptionPlanDetail) {
        this.subscriptionPlanDetail = subscriptionPlanDetail;
    }

    public void setSubscriptionPlanExpiryDate(String subscriptionPlanExpiryDate) {
        this.subscriptionPlanExpiryDate = subscriptionPlanExpiryDate;
    }

    public void setTotalBuyEmployees(int totalBuyEmployees) {
        this.totalBuyEmployees = totalBuyEmployees;
    }
}
