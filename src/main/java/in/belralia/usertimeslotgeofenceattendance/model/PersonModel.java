/*
 * Gathers everything about one person in a single mutable object: login identity, profile and
 * face-recognition images, branch and pay settings, time slots, how and from which device
 * attendance may be marked, notification and tracking switches, and a set of rights flags. Screens
 * reuse the same object to carry per-day and per-report values next to the stored profile.
 * Accessors only store and return values, and no method derives one field from another, so setting
 * mobileNo leaves userType_mobileNo as it was.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One person of a company (an admin or an employee) as stored under the persons node, and the same
 * object handed between screens (bundle key "PersonModel"). Property names follow the getters, so
 * they are the keys the queries use: userType, userType_emailId, userType_mobileNo, emailId,
 * workForBranchCode, hasLeaveApprovalRights, deviceId, trackingEnable, lastLogInDateTime, isBlocked.
 * The values under "Filled by the screens" are not entered by a user; screens put them in for the
 * list or the day they show.
 */
public class PersonModel implements Serializable {
    /**
     * The person's own key; null until a caller sets it, because the constructor leaves it unset.
     */
    private String firebaseKey;
    private String name;
    /**
     * The dialer code and the number are kept apart; a caller that needs the full number must join
     * them itself.
     */
    private String mobileDialerCode;
    private String mobileNo;
    /**
     * Country code and name are held side by side with no check that they agree.
     */
    private String countryCode;
    private String countryName;
    private String emailId;
    private String password;
    /**
     * Dates are text here; nothing in this class parses them.
     */
    private String dob;
    private String joiningDate;
    private String designation;
    /**
     * These three query keys are set independently, so changing userType leaves userType_mobileNo
     * and userType_emailId unchanged, and queries on those keys keep matching the old values until
     * they are rewritten.
     */
    private String userType;
    private String userType_mobileNo;
    private String userType_emailId;
    /**
     * "true" or "false" as text; read with Boolean.parseBoolean.
     */
    private String isBlocked = String.valueOf(false);
    /**
     * lastLogInDateTime is a query key held as text, so any ordered query sees text order, which
     * matches time order only for a fixed, most-significant-first format such as yyyy-MM-dd HH:mm.
     */
    private String registrationDate;
    private String subscriptionPlanExpiryDate;
    private String lastLogInDateTime;
    private String profileImage;
    private String profileImageName;
    /**
     * faceRecognitionEmbedded is text as well, and nothing here checks that it matches
     * faceRecognitionImage.
     */
    private String faceRecognitionImage;
    private String faceRecognitionImageName;
    private String faceRecognitionEmbedded;
    /**
     * The branch code and name are separate copies; changing one leaves the other as it was, and
     * queries use only workForBranchCode.
     */
    private String workForBranchCode;
    private String workForBranchName;
    private String workType;
    /**
     * amount is a whole number while overTimeAmount is a double, so arithmetic mixing them is done
     * in double, e.g. 500 plus 12.5 gives 512.5.
     */
    private int amount;
    private double overTimeAmount;
    private boolean allowOverTimeAllowance;
    private String currencySymbol;
    /**
     * Null until set and held by reference, so changes through the getter's list change this
     * person.
     */
    private ArrayList<ShopTimingModel> timeSlotList;
    /**
     * JSON list of the branches the person may mark attendance at.
     */
    private String mappedLocations;
    private boolean allowToMarkAttendanceFromGeoFence;
    private boolean allowToMarkAttendanceUsingMobile;
    private boolean allowToMarkAttendanceFromPersonalDevice;
    /**
     * A DeviceOwnership name.
     */
    private String attendanceDeviceOwnerShip;
    /**
     * Changing deviceId changes which device a query finds this person under; trackingDeviceId is
     * a separate field and does not change with it.
     */
    private String deviceId;
    private String deviceName;
    /**
     * A VerificationMode name.
     */
    private String showMarkAttendanceOptionWhenVerifyAccountThough;
    private boolean captureSelfiePhotoWhileMarkAttendance;
    private boolean notifyAdminForPunchIn;
    private boolean notifyAdminForPunchOut;
    private boolean notifyMeWhenWhenEmployeeComes;
    private boolean trackingEnable;
    private String trackingDeviceId;
    /**
     * A new object holds every one of these rights as false until it is set.
     */
    private boolean hasAssignedRights;
    private boolean hasLeaveApprovalRights;
    private boolean hasLiveTrackingRights;
    private boolean hasReportCheckingRights;
    private boolean hasSalaryCalculationRights;
    private boolean hasTodayPresentEmployeesCheckingRights;
    private boolean hasAddEmployeeRights;
    private boolean hasViewEmployeeRights;
    /**
     * Filled by the screens: the branch points the person may mark attendance at, and the
     * nearest one of them (latitude, longitude, radius, branchName, branchCode).
     */
    private ArrayList<LatLong> latLong;
    /**
     * Unlike the doubles in LatLong, these are text and must be parsed, e.g. with
     * Double.parseDouble, which throws NumberFormatException on non-numeric text and
     * NullPointerException on null.
     */
    private String latitude;
    private String longitude;
    /**
     * radius, branchName and branchCode describe the same nearest point as latitude and longitude;
     * setting one of them does not update the others.
     */
    private double radius;
    private String branchName;
    private String branchCode;
    /**
     * Filled by the screens: the month a report row is for, the day shown in a presence list
     * (presenceType, lateArrive, punch values, breakList), leave and advance totals, timesheet hours.
     */
    private String monthYear;
    private String presenceType;
    private boolean lateArrive;
    private String punchDate;
    private String punchInTime;
    private String punchOutTime;
    private String punchInImage;
    private String punchOutImage;
    private String punchInImageName;
    private String punchOutImageName;
    /**
     * Like the other coordinates here, these read as 0.0 when never set.
     */
    private double punchInLatitude;
    private double punchInLongitude;
    private double punchOutLatitude;
    private double punchOutLongitude;
    /**
     * Both lists are null until set and are returned by reference.
     */
    private ArrayList<BreakModel> breakList;
    private ArrayList<LeaveModel> leaveModelArrayList;
    /**
     * A double, so allocations such as 1.5 fit.
     */
    private double totalAlloctedLeaves;
    /**
     * -1 until the advance totals are loaded (the list shows no balance then).
     */
    private double totalAdvanceGivenAmount = -1;
    /**
     * Also starts at -1, so a caller must check both totals against -1 before combining them;
     * subtracting one unloaded value from the other gives 0, which cannot be told apart from real
     * totals.
     */
    private double totalAdvanceReturnAmount = -1;
    private String totalMonthlyFilledHours;

    /**
     * Leaves every field at its Java default except isBlocked (the text false) and the two advance
     * totals (-1); a mapper creates the object through this constructor before calling the
     * setters.
     */
    public PersonModel() {
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Holds an enum constant's name as text; turning it back into the enum with valueOf throws
     * IllegalArgumentException for text that names no constant and NullPointerException for null.
     */
    public String getAttendanceDeviceOwnerShip() {
        return attendanceDeviceOwnerShip;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public ArrayList<BreakModel> getBreakList() {
        return breakList;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDob() {
        return dob;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFaceRecognitionEmbedded() {
        return faceRecognitionEmbedded;
    }

    public String getFaceRecognitionImage() {
        return faceRecognitionImage;
    }

    public String getFaceRecognitionImageName() {
        return faceRecognitionImageName;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public String getJoiningDate() {
        return joiningDate;
    }

    public String getLastLogInDateTime() {
        return lastLogInDateTime;
    }

    /**
     * Returns the stored list itself, so changes made through it change this person's list; null
     * until set.
     */
    public ArrayList<LatLong> getLatLong() {
        return latLong;
    }

    public String getLatitude() {
        return latitude;
    }

    public ArrayList<LeaveModel> getLeaveModelArrayList() {
        return leaveModelArrayList;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMappedLocations() {
        return mappedLocations;
    }

    public String getMobileDialerCode() {
        return mobileDialerCode;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getMonthYear() {
        return monthYear;
    }

    public String getName() {
        return name;
    }

    public double getOverTimeAmount() {
        return overTimeAmount;
    }

    public String getPassword() {
        return password;
    }

    public String getPresenceType() {
        return presenceType;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getProfileImageName() {
        return profileImageName;
    }

    public String getPunchDate() {
        return punchDate;
    }

    public String getPunchInImage() {
        return punchInImage;
    }

    public String getPunchInImageName() {
        return punchInImageName;
    }

    public double getPunchInLatitude() {
        return punchInLatitude;
    }

    public double getPunchInLongitude() {
        return punchInLongitude;
    }

    public String getPunchInTime() {
        return punchInTime;
    }

    public String getPunchOutImage() {
        return punchOutImage;
    }

    public String getPunchOutImageName() {
        return punchOutImageName;
    }

    public double getPunchOutLatitude() {
        return punchOutLatitude;
    }

    public double getPunchOutLongitude() {
        return punchOutLongitude;
    }

    public String getPunchOutTime() {
        return punchOutTime;
    }

    public double getRadius() {
        return radius;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    /**
     * Like attendanceDeviceOwnerShip, this is an enum name kept as text, so valueOf throws for
     * unknown text or null.
     */
    public String getShowMarkAttendanceOptionWhenVerifyAccountThough() {
        return showMarkAttendanceOptionWhenVerifyAccountThough;
    }

    public String getSubscriptionPlanExpiryDate() {
        return subscriptionPlanExpiryDate;
    }

    public ArrayList<ShopTimingModel> getTimeSlotList() {
        return timeSlotList;
    }

    public double getTotalAdvanceGivenAmount() {
        return totalAdvanceGivenAmount;
    }

    public double getTotalAdvanceReturnAmount() {
        return totalAdvanceReturnAmount;
    }

    public double getTotalAlloctedLeaves() {
        return totalAlloctedLeaves;
    }

    public String getTotalMonthlyFilledHours() {
        return totalMonthlyFilledHours;
    }

    public String getTrackingDeviceId() {
        return trackingDeviceId;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserType_emailId() {
        return userType_emailId;
    }

    public String getUserType_mobileNo() {
        return userType_mobileNo;
    }

    public String getWorkForBranchCode() {
        return workForBranchCode;
    }

    public String getWorkForBranchName() {
        return workForBranchName;
    }

    public String getWorkType() {
        return workType;
    }

    public boolean isAllowOverTimeAllowance() {
        return allowOverTimeAllowance;
    }

    public boolean isAllowToMarkAttendanceFromGeoFence() {
        return allowToMarkAttendanceFromGeoFence;
    }

    public boolean isAllowToMarkAttendanceFromPersonalDevice() {
        return allowToMarkAttendanceFromPersonalDevice;
    }

    public boolean isAllowToMarkAttendanceUsingMobile() {
        return allowToMarkAttendanceUsingMobile;
    }

    public boolean isCaptureSelfiePhotoWhileMarkAttendance() {
        return captureSelfiePhotoWhileMarkAttendance;
    }

    public boolean isHasAddEmployeeRights() {
        return hasAddEmployeeRights;
    }

    public boolean isHasAssignedRights() {
        return hasAssignedRights;
    }

    /**
     * The is prefix is dropped from the stored key, so this reads and writes
     * hasLeaveApprovalRights, the key queries use; renaming the method would move the value to a
     * new key.
     */
    public boolean isHasLeaveApprovalRights() {
        return hasLeaveApprovalRights;
    }

    public boolean isHasLiveTrackingRights() {
        return hasLiveTrackingRights;
    }

    public boolean isHasReportCheckingRights() {
        return hasReportCheckingRights;
    }

    public boolean isHasSalaryCalculationRights() {
        return hasSalaryCalculationRights;
    }

    public boolean isHasTodayPresentEmployeesCheckingRights() {
        return hasTodayPresentEmployeesCheckingRights;
    }

    public boolean isHasViewEmployeeRights() {
        return hasViewEmployeeRights;
    }

    public boolean isLateArrive() {
        return lateArrive;
    }

    public boolean isNotifyAdminForPunchIn() {
        return notifyAdminForPunchIn;
    }

    public boolean isNotifyAdminForPunchOut() {
        return notifyAdminForPunchOut;
    }

    public boolean isNotifyMeWhenWhenEmployeeComes() {
        return notifyMeWhenWhenEmployeeComes;
    }

    public boolean isTrackingEnable() {
        return trackingEnable;
    }

    public void setAllowOverTimeAllowance(boolean allowOverTimeAllowance) {
        this.allowOverTimeAllowance = allowOverTimeAllowance;
    }

    public void setAllowToMarkAttendanceFromGeoFence(boolean allowToMarkAttendanceFromGeoFence) {
        this.allowToMarkAttendanceFromGeoFence = allowToMarkAttendanceFromGeoFence;
    }

    public void setAllowToMarkAttendanceFromPersonalDevice(boolean allowToMarkAttendanceFromPersonalDevice) {
        this.allowToMarkAttendanceFromPersonalDevice = allowToMarkAttendanceFromPersonalDevice;
    }

    public void setAllowToMarkAttendanceUsingMobile(boolean allowToMarkAttendanceUsingMobile) {
        this.allowToMarkAttendanceUsingMobile = allowToMarkAttendanceUsingMobile;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAttendanceDeviceOwnerShip(String attendanceDeviceOwnerShip) {
        this.attendanceDeviceOwnerShip = attendanceDeviceOwnerShip;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setBreakList(ArrayList<BreakModel> breakList) {
        this.breakList = breakList;
    }

    public void setCaptureSelfiePhotoWhileMarkAttendance(boolean captureSelfiePhotoWhileMarkAttendance) {
        this.captureSelfiePhotoWhileMarkAttendance = captureSelfiePhotoWhileMarkAttendance;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFaceRecognitionEmbedded(String faceRecognitionEmbedded) {
        this.faceRecognitionEmbedded = faceRecognitionEmbedded;
    }

    public void setFaceRecognitionImage(String faceRecognitionImage) {
        this.faceRecognitionImage = faceRecognitionImage;
    }

    public void setFaceRecognitionImageName(String faceRecognitionImageName) {
        this.faceRecognitionImageName = faceRecognitionImageName;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setHasAddEmployeeRights(boolean hasAddEmployeeRights) {
        this.hasAddEmployeeRights = hasAddEmployeeRights;
    }

    public void setHasAssignedRights(boolean hasAssignedRights) {
        this.hasAssignedRights = hasAssignedRights;
    }

    public void setHasLeaveApprovalRights(boolean hasLeaveApprovalRights) {
        this.hasLeaveApprovalRights = hasLeaveApprovalRights;
    }

    public void setHasLiveTrackingRights(boolean hasLiveTrackingRights) {
        this.hasLiveTrackingRights = hasLiveTrackingRights;
    }

    public void setHasReportCheckingRights(boolean hasReportCheckingRights) {
        this.hasReportCheckingRights = hasReportCheckingRights;
    }

    public void setHasSalaryCalculationRights(boolean hasSalaryCalculationRights) {
        this.hasSalaryCalculationRights = hasSalaryCalculationRights;
    }

    public void setHasTodayPresentEmployeesCheckingRights(boolean hasTodayPresentEmployeesCheckingRights) {
        this.hasTodayPresentEmployeesCheckingRights = hasTodayPresentEmployeesCheckingRights;
    }

    public void setHasViewEmployeeRights(boolean hasViewEmployeeRights) {
        this.hasViewEmployeeRights = hasViewEmployeeRights;
    }

    /**
     * Boolean.parseBoolean reads any text other than true in any letter case, including null, as
     * false, so a misspelt value here makes the person read as not blocked.
     */
    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setJoiningDate(String joiningDate) {
        this.joiningDate = joiningDate;
    }

    public void setLastLogInDateTime(String lastLogInDateTime) {
        this.lastLogInDateTime = lastLogInDateTime;
    }

    public void setLatLong(ArrayList<LatLong> latLong) {
        this.latLong = latLong;
    }

    public void setLateArrive(boolean lateArrive) {
        this.lateArrive = lateArrive;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLeaveModelArrayList(ArrayList<LeaveModel> leaveModelArrayList) {
        this.leaveModelArrayList = leaveModelArrayList;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMappedLocations(String mappedLocations) {
        this.mappedLocations = mappedLocations;
    }

    public void setMobileDialerCode(String mobileDialerCode) {
        this.mobileDialerCode = mobileDialerCode;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setMonthYear(String monthYear) {
        this.monthYear = monthYear;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifyAdminForPunchIn(boolean notifyAdminForPunchIn) {
        this.notifyAdminForPunchIn = notifyAdminForPunchIn;
    }

    public void setNotifyAdminForPunchOut(boolean notifyAdminForPunchOut) {
        this.notifyAdminForPunchOut = notifyAdminForPunchOut;
    }

    public void setNotifyMeWhenWhenEmployeeComes(boolean notifyMeWhenWhenEmployeeComes) {
        this.notifyMeWhenWhenEmployeeComes = notifyMeWhenWhenEmployeeComes;
    }

    public void setOverTimeAmount(double overTimeAmount) {
        this.overTimeAmount = overTimeAmount;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPresenceType(String presenceType) {
        this.presenceType = presenceType;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setProfileImageName(String profileImageName) {
        this.profileImageName = profileImageName;
    }

    public void setPunchDate(String punchDate) {
        this.punchDate = punchDate;
    }

    public void setPunchInImage(String punchInImage) {
        this.punchInImage = punchInImage;
    }

    public void setPunchInImageName(String punchInImageName) {
        this.punchInImageName = punchInImageName;
    }

    public void setPunchInLatitude(double punchInLatitude) {
        this.punchInLatitude = punchInLatitude;
    }

    public void setPunchInLongitude(double punchInLongitude) {
        this.punchInLongitude = punchInLongitude;
    }

    public void setPunchInTime(String punchInTime) {
        this.punchInTime = punchInTime;
    }

    public void setPunchOutImage(String punchOutImage) {
        this.punchOutImage = punchOutImage;
    }

    public void setPunchOutImageName(String punchOutImageName) {
        this.punchOutImageName = punchOutImageName;
    }

    public void setPunchOutLatitude(double punchOutLatitude) {
        this.punchOutLatitude = punchOutLatitude;
    }

    public void setPunchOutLongitude(double punchOutLongitude) {
        this.punchOutLongitude = punchOutLongitude;
    }

    public void setPunchOutTime(String punchOutTime) {
        this.punchOutTime = punchOutTime;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setShowMarkAttendanceOptionWhenVerifyAccountThough(String showMarkAttendanceOptionWhenVerifyAccountThough) {
        this.showMarkAttendanceOptionWhenVerifyAccountThough = showMarkAttendanceOptionWhenVerifyAccountThough;
    }

    public void setSubscriptionPlanExpiryDate(String subscriptionPlanExpiryDate) {
        this.subscriptionPlanExpiryDate = subscriptionPlanExpiryDate;
    }

    public void setTimeSlotList(ArrayList<ShopTimingModel> timeSlotList) {
        this.timeSlotList = timeSlotList;
    }

    /**
     * Setting a real total replaces the -1 marker, though a real total of exactly -1 could not be
     * told from one that was never loaded.
     */
    public void setTotalAdvanceGivenAmount(double totalAdvanceGivenAmount) {
        this.totalAdvanceGivenAmount = totalAdvanceGivenAmount;
    }

    public void setTotalAdvanceReturnAmount(double totalAdvanceReturnAmount) {
        this.totalAdvanceReturnAmount = totalAdvanceReturnAmount;
    }

    public void setTotalAlloctedLeaves(double totalAlloctedLeaves) {
        this.totalAlloctedLeaves = totalAlloctedLeaves;
    }

    public void setTotalMonthlyFilledHours(String totalMonthlyFilledHours) {
        this.totalMonthlyFilledHours = totalMonthlyFilledHours;
    }

    public void setTrackingDeviceId(String trackingDeviceId) {
        this.trackingDeviceId = trackingDeviceId;
    }

    public void setTrackingEnable(boolean trackingEnable) {
        this.trackingEnable = trackingEnable;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserType_emailId(String userType_emailId) {
        this.userType_emailId = userType_emailId;
    }

    public void setUserType_mobileNo(String userType_mobileNo) {
        this.userType_mobileNo = userType_mobileNo;
    }

    public void setWorkForBranchCode(String workForBranchCode) {
        this.workForBranchCode = workForBranchCode;
    }

    public void setWorkForBranchName(String workForBranchName) {
        this.workForBranchName = workForBranchName;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }
}
