package in.belralia.usertimeslotgeofenceattendance.utils;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.listener.NotificationDao;
import in.belralia.usertimeslotgeofenceattendance.model.NotificationModel;

/**
 * Local store of the notifications received on this device (one table, NotificationTable, schema 2).
 * Room builds NotificationsRoomDatabase_Impl for it; one instance serves the whole process.
 */
@Database(entities = {NotificationModel.class}, version = 2, exportSchema = false)
public abstract class NotificationsRoomDatabase extends RoomDatabase {
    // Changing this name opens a new, empty database file.
    private static final String DATABASE_NAME = "notifications_database";

    // volatile lets the double-checked lock below publish a fully built instance to other threads.
    private static volatile NotificationsRoomDatabase instance;

    public abstract NotificationDao notificationDao();

    /**
     * The screens read the badge count and purge old rows on the main thread, so main-thread queries
     * are allowed; a schema change without a migration starts the table afresh.
     */
    public static NotificationsRoomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationsRoomDatabase.class) {
                if (instance == null) {
                    // Uses the application context, so the process-wide instance holds no
                    // activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), NotificationsRoomDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
