/*
 * Holds one notification record as a mutable bean: text fields for the message, titles, target and
 * company code; the same moment as date strings and as a millisecond count; an integer id and read
 * flag; and a selfie image string with a latitude/longitude pair. There is no logic: each getter
 * returns the field as stored and each setter overwrites it. Nothing checks that related fields
 * agree.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

public class NotificationModel {
    private String NotificationMessage;
    private String NotificationTitle;
    private String NotificationFor;
    private String CompanyCode;

    /**
     * Date, DateTime and DateTimeInMillis are set independently, so a caller that needs them to
     * match must set all three.
     */
    private String Date;
    private String DateTime;
    private long DateTimeInMillis;

    private int id;
    /**
     * IsRead is an int, not a boolean, so any integer can be stored; it reads 0 until set.
     */
    private int IsRead;
    /**
     * Title is separate from NotificationTitle: setTitle never changes NotificationTitle, and the
     * reverse is also true.
     */
    private String Title;

    private String selfieImage;
    /**
     * Both coordinates read 0.0 when never set, which cannot be told apart from a real position at
     * 0,0.
     */
    private double latitude, longitude;

    public String getNotificationMessage() {
        return NotificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        NotificationMessage = notificationMessage;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getCompanyCode() {
        return CompanyCode;
    }

    public void setCompanyCode(String companyCode) {
        CompanyCode = companyCode;
    }

    public String getNotificationTitle() {
        return NotificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        NotificationTitle = notificationTitle;
    }

    public String getNotificationFor() {
        return NotificationFor;
    }

    public void setNotificationFor(String notificationFor) {
        NotificationFor = notificationFor;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }



    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public long getDateTimeInMillis() {
        return DateTimeInMillis;
    }

    public void setDateTimeInMillis(long dateTimeInMillis) {
        DateTimeInMillis = dateTimeInMillis;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsRead() {
        return IsRead;
    }

    public void setIsRead(int isRead) {
        IsRead = isRead;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSelfieImage() {
        return selfieImage;
    }

    public void setSelfieImage(String selfieImage) {
        this.selfieImage = selfieImage;
    }
}
