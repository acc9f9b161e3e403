/*
 * Shows one person's timesheet entries for one day as events on an hour-by-hour calendar, read
 * once from the Firebase Realtime Database under company code, person key, month and date. The
 * intent extras must supply the person, month and date, and without extras the activity closes.
 * Tapping an event opens TimeSheetEntryFragment as a dialog for that entry, and the floating
 * button opens it with no entry. deleteEntry removes an entry's node and its proof, then updates
 * the calendar. Back and up both close with the selected date and a result code that tells whether
 * anything was deleted.
 */
package in.belralia.usertimeslotgeofenceattendance.timesheets;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.framgia.library.calendardayview.CalendarDayView;
import com.framgia.library.calendardayview.EventView;
import com.framgia.library.calendardayview.PopupView;
import com.framgia.library.calendardayview.data.IEvent;
import com.framgia.library.calendardayview.data.IPopup;
import com.framgia.library.calendardayview.decoration.CdvDecorationDefault;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.R;

import app.timesheet.TimeSheetEntryFragment;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.TimeSheetEntryHistoryModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

public class TimeSheetHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    public PersonModel person;
    /**
     * These make up the database path; selectedDate also titles the toolbar and is returned to the
     * caller.
     */
    public String selectedMonth, selectedDate;
    CalendarDayView calendarView;
    public ArrayList<TimeSheetEntryHistoryModel> entries = new ArrayList<>();
    ArrayList<TimeSheetEntryHistoryModel> cachedEntries = new ArrayList<>();
    /**
     * Set by onDeleteSuccess; finishWithResult turns it into RESULT_OK.
     */
    public boolean dataChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_sheet_history);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.person = (PersonModel) bundle.getSerializable("PersonModel");
            this.selectedMonth = bundle.getString("SelectedMonth");
            this.selectedDate = bundle.getString("SelectedDate");
        } else {
            // finish() only schedules the close, so return before setupToolbar and setupViews,
            // which need person, selectedMonth and selectedDate.
            finish();
            return;
        }

        setupToolbar();
        setupViews();
    }

    private void setupViews() {
        calendarView = findViewById(R.id.calendar_view);
        // Shows the whole day, hours 0 to 24.
        calendarView.setLimitTime(0, 24);

        ((CdvDecorationDefault) calendarView.getDecoration()).setEventListener(new EventView.Listener() {
            @Override
            public void onProofClick(EventView eventView, IEvent event) {
                CommonMethods.showImagePreview(TimeSheetHistoryActivity.this, event.getProofUri());
            }

            @Override
            public void onPreviousEventClick(View view, EventView eventView, IEvent event) {
                // contains checks with equals, but the loop matches by reference, so a dialog
                // opens only when the event is the same instance held in entries.
                if (event instanceof TimeSheetEntryHistoryModel) {
                    if (entries.contains(event)){
                        int size = entries.size();
                        for (int i = 0; i < size; i++) {
                            if (entries.get(i) == event) {
                                calendarView.setEvents(entries);
                                // Opens the entry before the tapped one, or the tapped one when it is the first
                                if (i > 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("TimeSheetEntryModel", entries.get(i-1));
                                    showEntryDialog(bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("TimeSheetEntryModel", entries.get(i));
                                    showEntryDialog(bundle);
                                }
                                return;
                            }
                        }
                    }

                }
            }

            @Override
            public void onEventViewClick(View view, EventView eventView, IEvent event) {
                Log.e("TAG", "onEventViewClick:" + event.getDescription());
                if (event instanceof TimeSheetEntryHistoryModel) {
                    calendarView.setEvents(entries);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TimeSheetEntryModel", (TimeSheetEntryHistoryModel) event);
                    showEntryDialog(bundle);
                }
            }

            @Override
            public void onEventClick(EventView eventView, IEvent event) {

            }
        });
        ((CdvDecorationDefault) calendarView.getDecoration()).setPopupListener(new PopupView.PopupListener() {
            @Override
            public void onPopupClick(PopupView eventPopup, IPopup event) {
                Log.e("TAG", "onPopupClick:" + event.getDescription());
            }

            @Override
            public void onQuoteClick(PopupView eventPopup, IPopup event) {
                Log.e("TAG", "onQuoteClick:" + event.getDescription());

            }

            @Override
            public void onBindImages(PopupView eventPopup, ImageView view1, ImageView view2, IPopup event) {

            }
        });

        // The layout may lack the button, so the listener is attached only when it is found.
        FloatingActionButton fab = findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(this);
        }
        // This must run after calendarView is assigned, because loadEntries calls setEvents on it.
        loadEntries();
    }

    private void showEntryDialog(Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        // Removing any dialog still tagged fragment_dialog keeps only one entry dialog open, and
        // the shared tag lets dismissEntryDialog find it later.
        Fragment prev = fm.findFragmentByTag("fragment_dialog");
        if (prev != null) {
            fm.beginTransaction().remove(prev).commit();
        }
        // A null bundle, as sent by the floating button, opens the dialog without an entry.
        DialogFragment dialogFragment = TimeSheetEntryFragment.newInstance(bundle);
        dialogFragment.show(fm, "fragment_dialog");
        // With cancelable off, the back key and taps outside do not close the dialog.
        dialogFragment.setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("SelectedDate", selectedDate);
        // The result is RESULT_OK only when dataChanged was set; otherwise it is RESULT_CANCELED,
        // with the date sent in both cases.
        setResult(dataChanged ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        entries.clear();
        cachedEntries.clear();
        super.onDestroy();
        System.gc();
    }

    private void onDeleteSuccess(TimeSheetEntryHistoryModel entry, Void unused) {
        CommonMethods.hideProgressDialog(TimeSheetHistoryActivity.this);
        // The proof file is deleted only when the entry has a non-blank proof name, and the
        // outcome of that delete is not observed.
        if(entry.getProofName() != null && entry.getProofName().trim().length() > 0){
            AttendanceApplication.timeSheetProofsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(person.getFirebaseKey())
                    .child(entry.getProofName())
                    .delete();
        }
        // The entry is the same object that was passed to deleteEntry, so it is removed from the
        // list that the calendar shows.
        entries.remove(entry);
        calendarView.setEvents(entries);
        dataChanged = true;
        dismissEntryDialog();
    }

    private void onDeleteFailure(Exception exception) {
        CommonMethods.hideProgressDialog(TimeSheetHistoryActivity.this);
        CommonMethods.showToast(exception.getMessage());
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(getResources().getInteger(R.integer.abc_max_action_buttons));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        toolbar.setTitle(selectedDate);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation icon goes through onBackPressed, so up and back both return the same
        // result.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            // A null bundle opens an empty dialog for a new entry.
            showEntryDialog(null);
        }
    }

    public void dismissEntryDialog() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        if (prev != null) {
            TimeSheetEntryFragment dialogFragment = (TimeSheetEntryFragment) prev;
            // The dialog is dismissed only while it is visible; otherwise nothing happens.
            if (dialogFragment.isVisible()) {
                dialogFragment.dismiss();
            }
        }
    }

    public void reloadEntries() {
        loadEntries();
    }

    public void loadEntries() {
        // The list and calendar are cleared first, so a date with no stored entries shows an empty
        // calendar instead of earlier events.
        entries.clear();
        calendarView.setEvents(entries);
        CommonMethods.showProgressDialog(this);

        // Reads company code / person key / month / date once; the listener is not kept after the
        // first answer.
        AttendanceApplication.timeSheetsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(person.getFirebaseKey())
                .child(selectedMonth)
                .child(selectedDate)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // When no node exists, entries stays empty and the calendar keeps the
                        // empty list set above.
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                TimeSheetEntryHistoryModel timeSheetEntry = snapshot.getValue(TimeSheetEntryHistoryModel.class);
                                // The child key is stored so that deleteEntry can address this
                                // entry's node later.
                                timeSheetEntry.setFireBaseId(snapshot.getKey());
                                timeSheetEntry.setDate(selectedDate);
                                // Every entry gets the same converted date taken from
                                // selectedDate, plus its own converted start and end times.
                                timeSheetEntry.setEntryDateConverted(CommonMethods.convertDate(CommonMethods.parseDate(selectedDate)));
                                timeSheetEntry.setStartDateTimeConverted(CommonMethods.convertDate(CommonMethods.parseDateTime(timeSheetEntry.getStartDateTime())));
                                timeSheetEntry.setEndDateTimeConverted(CommonMethods.convertDate(CommonMethods.parseDateTime(timeSheetEntry.getEndDateTime())));

                                entries.add(timeSheetEntry);
                            }
                            calendarView.setEvents(entries);
                        }
                        // The progress dialog is hidden whether or not data existed; onCancelled
                        // hides it too.
                        CommonMethods.hideProgressDialog(TimeSheetHistoryActivity.this);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        CommonMethods.hideProgressDialog(TimeSheetHistoryActivity.this);
                        CommonMethods.showToast(databaseError.getMessage());
                    }
                });
    }

    /**
     * A null entry is ignored, and when offline only the no-internet dialog is shown and the
     * database is not touched.
     */
    public void deleteEntry(TimeSheetEntryHistoryModel entry) {
        if (entry == null) {
            return;
        }
        if (CommonMethods.isNetworkAvailable(this)) {
            CommonMethods.showProgressDialog(this);
            AttendanceApplication.timeSheetsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(person.getFirebaseKey())
                    .child(selectedMonth)
                    .child(selectedDate)
                    .child(entry.getFireBaseId())
                    .removeValue()
                    .addOnSuccessListener(unused -> onDeleteSuccess(entry, unused))
                    .addOnFailureListener(exception -> onDeleteFailure(exception));
        } else {
            CommonMethods.showNoInternetDialog(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Saves selectedDate under the key "Date".
        outState.putString("Date", selectedDate);
    }
}
