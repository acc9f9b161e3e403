/*
 * Declares storage operations for NotificationModel records: insert, read by date and company
 * (optionally by read flag), delete other dates, set read status.
 */
package app.listener;

import in.belralia.usertimeslotgeofenceattendance.model.NotificationModel;

import java.util.List;

public interface NotificationDao {
    void insert(NotificationModel obj);

    List<NotificationModel> getNotifications(String date, String cmp_code);

    List<NotificationModel> getNotificationsByReadStatus(String date, String cmp_code, int is_read);

    void deleteOtherDates(String date);

     void updateReadStatus( String cmp_code,int is_read);
}
