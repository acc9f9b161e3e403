/*
 * Shows the current company's notifications for today in a list with dividers. onCreate turns on
 * BaseActivity's company-code check, builds the toolbar and attaches an empty adapter, then a
 * background task queries the Room DAO by today's date and the stored company code. When the query
 * returns, the adapter is filled, the company's read status is set to 1, and
 * NotificationHelper.refresh and the new-notification broadcast run; the progress dialog covers
 * that whole load.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NotificationAdapter;

import app.res.LayoutIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.service.MyFirebaseMessagingService;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.NotificationHelper;
import in.belralia.usertimeslotgeofenceattendance.utils.NotificationsRoomDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationListActivity extends BaseActivity {
    /**
     * Kept as a field so onPostExecute can fill it and onDestroy can clear it; it is null until
     * setupRecyclerView runs.
     */
    private NotificationAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_notification_list);
        // Set before onResume runs, so a blank company code sends the user to the splash screen
        // before the list is used.
        setCompanyCheckRequired(true);
        setupToolbar();
        setupRecyclerView();
    }



    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(ViewIds.notificationListRecyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));

        // Initialize adapter with empty list
        adapter = new NotificationAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // Load notifications from database asynchronously
        new NotificationLoadTask().execute();
    }

    /**
     * Non-static inner task, so it reaches the activity's adapter and context directly; the
     * database instance is fetched on the main thread in onPreExecute, before the query runs.
     */
    private class NotificationLoadTask extends AsyncTask<Void, Void, List> {
        NotificationsRoomDatabase notificationsRoomDatabase;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            notificationsRoomDatabase = NotificationsRoomDatabase.getInstance(NotificationListActivity.this);
            CommonMethods.showProgressDialog(NotificationListActivity.this);
        }

        @Override
        protected List doInBackground(Void... voids) {
            // Locale.US keeps the formatted digits independent of the device locale; the DAO
            // filters by this exact string.
            String today = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US).format(new Date());
            return notificationsRoomDatabase.notificationDao().getNotifications(today, AppPreferences.getString("KEY_COMPANY_CODE",""));
        }

        @Override
        protected void onPostExecute(List notifications) {
            super.onPostExecute(notifications);
            // Update adapter with loaded notifications
            adapter.setNotifications(notifications);

            // Runs after the adapter has its rows, so the list shows them as loaded; then the DAO
            // sets read status 1 for this company code.
            notificationsRoomDatabase.notificationDao().updateReadStatus(AppPreferences.getString("KEY_COMPANY_CODE",""),1);

            // Called after the read-status update, so anything they recompute sees the changed
            // flag.
            NotificationHelper.refresh();
            MyFirebaseMessagingService.sendNewNotificationBroadcast();
            CommonMethods.hideProgressDialog(NotificationListActivity.this);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(ViewIds.mainToolbar);
        toolbar.setTitle("Notifications");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
    }

    private void onNavigateBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where the activity is destroyed before setupRecyclerView
        // assigned the adapter.
        if(adapter!=null){
            adapter.clearNotifications();
        }
        super.onDestroy();
    }
}
