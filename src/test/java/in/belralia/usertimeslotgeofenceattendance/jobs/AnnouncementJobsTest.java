/*
 * Drives the attendance app's announcement, broadcast, notes and in-app notification features
 * through real activities and fragments under Robolectric, then checks what they wrote to the
 * Firebase references, the local notification database, the lists on screen, toasts and started
 * intents. setUp signs in an admin of company C1 with branches B1 Main and B2 North, and empties
 * the notification database before each test. The helpers fill and send the admin broadcast sheet,
 * feed a message into the messaging service, and read back the push requests recorded under the
 * company's node of notificationsRef.
 */
package in.belralia.usertimeslotgeofenceattendance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

import com.google.firebase.messaging.RemoteMessage;

import in.belralia.usertimeslotgeofenceattendance.TestSupport;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.NotificationListActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.SignInActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.AnnouncementListFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.NotesRulesFragment;
import in.belralia.usertimeslotgeofenceattendance.model.AnnouncementModel;
import in.belralia.usertimeslotgeofenceattendance.model.NotesModel;
import in.belralia.usertimeslotgeofenceattendance.model.NotificationModel;
import in.belralia.usertimeslotgeofenceattendance.service.MyFirebaseMessagingService;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.NotificationsRoomDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobsTest {
    /**
     * Company code used for sign-in, every reference path and the expected topic names such as
     * "C1_Branch_B1_Users" and "C1_Users", so changing it means changing those strings too.
     */
    private static final String COMPANY = "C1";

    @Before
    public void setUp() throws Exception {
        TestSupport.signInAdmin(COMPANY, "admin1", "Boss");
        // The broadcast test expects branch names and codes joined in this order, "Main,North,"
        // and "B1,B2,".
        TestSupport.branches(TestSupport.branch("B1", "Main"), TestSupport.branch("B2", "North"));
        // The inbox database outlives a test: empty it.
        NotificationsRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).notificationDao().deleteOtherDates("");
    }

    /** The pushes the push stand-in recorded for the company. */
    private static List<Map> pushes() {
        List<Map> pushes = new ArrayList<>();
        // Each recorded push is read back as a raw value and cast to Map so tests can look up its
        // "topic" and "subTitle" keys; a child that is not a map would make the cast throw.
        for (Object push : TestSupport.readChildren(AttendanceApplication.notificationsRef.child(COMPANY), Object.class)) {
            pushes.add((Map) push);
        }
        return pushes;
    }

    /** Sends a broadcast with these texts from the sheet that the dashboard's broadcast module opens. */
    private static void broadcast(String title, String description, String link) {
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        TestSupport.clickModule(activity, ViewIds.V7, 31);
        // The sheet is found by its fragment tag only after the module click; if the click does
        // not add that fragment, findFragmentByTag returns null and getView throws.
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("BroadcastNotificationDialogFragment").getView();
        ((EditText) sheet.findViewById(ViewIds.etTitle)).setText(title);
        ((EditText) sheet.findViewById(ViewIds.etDescription)).setText(description);
        ((EditText) sheet.findViewById(ViewIds.etLink)).setText(link);
        sheet.findViewById(ViewIds.btnSendAnnouncement).performClick();
        // Callers read stored data and toasts as soon as this returns, so idle runs after the send
        // click.
        TestSupport.idle();
    }

    private static String today() {
        // Formats the current date with the app's DATE_FORMAT, matching the date stored on new
        // announcements and notifications; Locale.US keeps month names the same whatever the
        // device locale.
        return new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(new Date());
    }

    @Test
    public void broadcastFromTheDashboardIsSavedAsAnAnnouncementAndPushedToEachBranch() {
        // A full https address, unlike the bare "example.com" that the next test shows being
        // refused.
        broadcast("Holiday", "Office closed on Friday", "https://example.com/notice");

        List<AnnouncementModel> stored = TestSupport.readChildren(AttendanceApplication.announcementsRef.child(COMPANY), AnnouncementModel.class);
        assertEquals(1, stored.size());
        assertEquals("Holiday", stored.get(0).getTitle());
        // Each branch name and code is followed by a comma, so the two setUp branches give
        // "Main,North," and "B1,B2,".
        assertEquals("Main,North,", stored.get(0).getForBranches());
        assertEquals("B1,B2,", stored.get(0).getForBranchesCodes());
        assertEquals(today(), stored.get(0).getDate());
        List<Map> pushes = pushes();
        // One push per branch: two branches give two pushes, each with the subtitle of the title
        // plus " ( BROADCAST )".
        assertEquals(2, pushes.size());
        List<Object> topics = new ArrayList<>();
        for (Map push : pushes) {
            topics.add(push.get("topic"));
            assertEquals("Holiday ( BROADCAST )", push.get("subTitle"));
        }
        // The order of the pushes is not checked, so both topics are looked up with contains.
        assertTrue(topics.contains("C1_Branch_B1_Users") && topics.contains("C1_Branch_B2_Users"));
        assertEquals("Notification sent successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBroadcastWithALinkThatIsNoWebAddressIsRefused() {
        // "example.com" has no scheme; the refusal happens before any write, so announcements and
        // pushes both stay empty.
        broadcast("Holiday", "Office closed", "example.com");

        assertEquals("Enter Valid Link.", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.readChildren(AttendanceApplication.announcementsRef.child(COMPANY), AnnouncementModel.class).isEmpty());
        assertTrue(pushes().isEmpty());
    }

    @Test
    public void announcementsListOpensALinkAndDeletesAnAnnouncement() {
        AnnouncementModel first = new AnnouncementModel();
        first.setTitle("Holiday");
        first.setDescription("Closed");
        first.setLink("https://example.com/a");
        first.setForBranches("Main,");
        first.setForBranchesCodes("B1,");
        first.setDate("01 Jan 2026");
        TestSupport.write(AttendanceApplication.announcementsRef.child(COMPANY).child("a1"), first);
        AnnouncementModel second = new AnnouncementModel();
        second.setTitle("Meeting");
        second.setDescription("At ten");
        // An empty link, so only the first announcement has a link to open.
        second.setLink("");
        second.setForBranches("North,");
        second.setForBranchesCodes("B2,");
        second.setDate("02 Jan 2026");
        TestSupport.write(AttendanceApplication.announcementsRef.child(COMPANY).child("a2"), second);
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        TestSupport.clickModule(activity, ViewIds.V7, 32);
        RecyclerView list = TestSupport.shown(activity, AnnouncementListFragment.class).getView().findViewById(ViewIds.announcementRecyclerView);
        // The admin sees both seeded announcements, whatever branches they are for.
        assertEquals(2, list.getAdapter().getItemCount());

        View holiday = TestSupport.row(list, 0);
        holiday.findViewById(ViewIds.linksIcon).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/a", opened.getDataString());

        // Clicking the row itself asks for confirmation; confirmDialog accepts it, and the delete
        // must reach both the database and the shown list.
        holiday.performClick();
        TestSupport.confirmDialog();
        List<AnnouncementModel> left = TestSupport.readChildren(AttendanceApplication.announcementsRef.child(COMPANY), AnnouncementModel.class);
        assertEquals(1, left.size());
        assertEquals("Meeting", left.get(0).getTitle());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anEmployeeSeesOnlyTheAnnouncementsOfTheirBranch() {
        // setUp signed in an admin; this flag turns the user into an employee before the dashboard
        // opens.
        AppPreferences.putBoolean("KEY_IS_ADMIN_USER", false);
        AnnouncementModel forMain = new AnnouncementModel();
        forMain.setTitle("Main only");
        forMain.setForBranches("Main,");
        forMain.setForBranchesCodes("B1,");
        forMain.setDate("01 Jan 2026");
        TestSupport.write(AttendanceApplication.announcementsRef.child(COMPANY).child("a1"), forMain);
        AnnouncementModel forNorth = new AnnouncementModel();
        forNorth.setTitle("North only");
        // The other branch's name and code end in the employee's, and are still another branch.
        forNorth.setForBranches("North Main,");
        forNorth.setForBranchesCodes("AB1,");
        forNorth.setDate("01 Jan 2026");
        TestSupport.write(AttendanceApplication.announcementsRef.child(COMPANY).child("a2"), forNorth);
        in.belralia.usertimeslotgeofenceattendance.model.PersonModel person = new in.belralia.usertimeslotgeofenceattendance.model.PersonModel();
        person.setName("Ravi");
        person.setFirebaseKey("p1");
        // The employee works for B1 Main, so only announcements listing that branch should reach
        // them.
        person.setWorkForBranchCode("B1");
        person.setWorkForBranchName("Main");
        in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity activity = TestSupport.openEmployeeDashboard(person);
        TestSupport.clickModule(activity, in.belralia.usertimeslotgeofenceattendance.R.id.rv_user_modules, 6);

        RecyclerView list = TestSupport.shown(activity, AnnouncementListFragment.class).getView().findViewById(ViewIds.announcementRecyclerView);
        // A substring check of "B1" in "AB1," or "Main" in "North Main," would pass, so a count of
        // 1 needs each comma-separated entry compared whole.
        assertEquals(1, list.getAdapter().getItemCount());
        View only = TestSupport.row(list, 0);
        assertEquals("Main only", ((android.widget.TextView) only.findViewById(ViewIds.announcementTitle)).getText().toString());
        // The row hides its branch list for employees.
        assertEquals(View.GONE, only.findViewById(ViewIds.forBranches).getVisibility());
    }

    private static void push(String title, String message) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message goes to topic "C1_Users" with the given title as subTitle, and is handed
        // straight to onMessageReceived on a service made by setupService.
        service.onMessageReceived(new RemoteMessage.Builder("C1_Users").addData("title", "Leave")
                .addData("subTitle", title).addData("message", message).addData("companyCode", COMPANY).build());
        TestSupport.idle();
    }

    @Test
    public void anIncomingPushIsStoredAndShownAndReadingItClearsTheBellCount() throws Exception {
        // The dashboard is opened before the pushes arrive, so its bell count has to follow them.
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        push("Leave Approved", "Your leave is approved.");
        push("Leave Rejected", "Your leave is rejected.");
        // Two unread pushes give a bell count of "2".
        assertEquals("2", TestSupport.bellCount(activity));

        shadowOf(activity).clickMenuItem(ViewIds.Y5);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), next.getComponent().getClassName());
        // The inbox is built from the intent the menu click started, so it gets whatever extras
        // the dashboard put in.
        NotificationListActivity inbox = Robolectric.buildActivity(NotificationListActivity.class, next).setup().get();
        RecyclerView list = inbox.findViewById(ViewIds.notificationListRecyclerView);
        // Polls up to 100 times with 20 ms real sleeps, about two seconds, so loading that happens
        // off the main looper can finish; idle each round lets posted results reach the adapter.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != 2; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        // One more idle after both rows show, so marking them read has finished before the bell is
        // checked.
        TestSupport.idle();

        // Opening the inbox marks the notifications read: the bell drops to "0" and no unread
        // (status 0) rows remain for today in C1.
        assertEquals("0", TestSupport.bellCount(activity));
        assertTrue(NotificationsRoomDatabase.getInstance(inbox).notificationDao()
                .getNotificationsByReadStatus(today(), COMPANY, 0).isEmpty());
    }

    @Test
    public void signInClearsNotificationsOfOtherDays() {
        NotificationModel old = new NotificationModel();
        old.setTitle("Leave");
        old.setCompanyCode(COMPANY);
        // 86400000 ms is 24 hours, so this notification is dated the day before today.
        old.setDate(new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(new Date(System.currentTimeMillis() - 86400000L)));
        NotificationsRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).notificationDao().insert(old);
        // Adds a notification dated today, which sign-in must keep.
        push("Leave Approved", "Today.");

        // Only starting SignInActivity and idling stands between the insert and the checks, so
        // that start is what clears other dates.
        Robolectric.buildActivity(SignInActivity.class).setup();
        TestSupport.idle();

        List<NotificationModel> left = NotificationsRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).notificationDao()
                .getNotifications(old.getDate(), COMPANY);
        assertTrue(left.isEmpty());
        assertEquals(1, NotificationsRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).notificationDao()
                .getNotifications(today(), COMPANY).size());
    }

    @Test
    public void notesRulesFromTheDashboardAddANoteAndAnnounceIt() {
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        // The module click must show NotesRulesFragment, which the next line looks up.
        TestSupport.clickModule(activity, ViewIds.V7, 33);
        View screen = TestSupport.shown(activity, NotesRulesFragment.class).getView();
        screen.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.btn_add_note).performClick();
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting with an empty title shows "Enter Title." and keeps the dialog open, so the
        // same dialog is filled in and accepted again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter Title.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.et_note_title)).setText("Uniform");
        ((EditText) dialog.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.et_note_description)).setText("Wear the badge.");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // Notes are stored under rootRef, then NOTES_NODE, then the company code.
        List<NotesModel> notes = TestSupport.readChildren(AttendanceApplication.rootRef.child(AppConstants.NOTES_NODE).child(COMPANY), NotesModel.class);
        assertEquals(1, notes.size());
        assertEquals("Wear the badge.", notes.get(0).getDescription());
        assertFalse(dialog.isShowing());
        List<Map> pushes = pushes();
        assertEquals(1, pushes.size());
        // A note makes a single push to the whole company topic "C1_Users", not one per branch,
        // with the subtitle of the title plus " ( NOTE )".
        assertEquals("Uniform ( NOTE )", pushes.get(0).get("subTitle"));
        assertEquals("C1_Users", pushes.get(0).get("topic"));
        RecyclerView list = screen.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.rv_notes);
        // The new note also shows in the notes list without reopening the screen.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
