/*
 * Background WorkManager job that copies locally stored location tracking rows into Firestore and
 * deletes each local row once its copy is saved. It first checks that the local tracking table has
 * any rows. It then asks for one row per employee, loads that employee's rows, and adds each row
 * as a new document under the tracking collection, keyed by company code and then the employee's
 * Firebase key. A row is deleted locally only from the success listener of its own write.
 */
package in.belralia.usertimeslotgeofenceattendance.service;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.TrackingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;

import tracking.TrackingDatabase;

import java.util.ArrayList;

public class UploadLocationTrackingData extends Worker {
    /**
     * Obtained once in the constructor and reused for every write in doWork.
     */
    private FirebaseFirestore firestore;

    public UploadLocationTrackingData(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        firestore = FirebaseFirestore.getInstance();
        Log.e("Work Manager", "Work Manager Initialized");
    }

    @NonNull
    @Override
    public Result doWork() {
        // Fetched only to test for emptiness, since the upload reads rows per employee below. If
        // the query throws SQLException, the list stays null and the job ends as if the table were
        // empty.
        ArrayList<TrackingModel> trackingData = null;
        // Final so the success listeners can reuse it later. Each query opens and closes it around
        // itself, and every listener does the same.
        final TrackingDatabase db = new TrackingDatabase(AttendanceApplication.getAppContext());
        try {
            db.open();
            trackingData = db.getAllTracking();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        if (trackingData != null && !trackingData.isEmpty()) {
            Log.e("Work Manager", "Tracking data found");
            ArrayList<TrackingModel> uniqueEmployees = null;
            try {
                db.open();
                // Used as a list of employees: only each entry's company code and Firebase key are
                // read, to query that employee's rows.
                uniqueEmployees = db.getTrackingGroupedByEmployee();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
            if (uniqueEmployees != null && !uniqueEmployees.isEmpty()) {
                Log.e("Work Manager", "Unique employees found");
                for (TrackingModel tm : uniqueEmployees) {
                    ArrayList<TrackingModel> employeeTracking = null;
                    try {
                        db.open();
                        employeeTracking = db.getTrackingByCompanyAndEmployee(tm.getCompanyCode(), tm.getFirebaseKey());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        db.close();
                    }
                    if (employeeTracking != null && !employeeTracking.isEmpty()) {
                        Log.e("Work Manager", "Employee tracking data found");
                        for (TrackingModel track : employeeTracking) {
                            // Captured by the listener so it can delete this exact row by its
                            // unique id.
                            final TrackingModel tTrack = track;
                            // Each row becomes its own auto-keyed document at
                            // collection/companyCode/firebaseKey. The stored model is built from
                            // position and time fields only, because company and employee already
                            // form the path.
                            firestore.collection(AppConstants.TRACKING_COLLECTION)
                                    .document(tTrack.getCompanyCode())
                                    .collection(tTrack.getFirebaseKey())
                                    .add(new TrackingModel(tTrack.getLatitude(),
                                            tTrack.getLongitude(), tTrack.getAccuracy(),
                                            tTrack.getDate(), tTrack.getDateInMillis(),
                                            tTrack.getDateTime(), tTrack.getDateTimeInMillis()))
                                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                        @Override
                                        public void onSuccess(DocumentReference documentReference) {
                                            // Remove the local row once it is stored in Firestore
                                            try {
                                                db.open();
                                                // This is the only place a row is deleted, so a row
                                                // whose write fails or never completes stays in the
                                                // local table and is read again by the next run of
                                                // doWork.
                                                db.deleteById(tTrack.getUniqueId());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            } finally {
                                                db.close();
                                            }
                                        }
                                    });
                        }
                    } else {
                        Log.e("Work Manager", "No employee tracking data found");
                    }
                }
                // Success is returned once the writes are issued, not when they finish.
                return Result.success();
            } else {
                Log.e("Work Manager", "No unique employees found");
                return Result.success();
            }
        } else {
            // Every branch returns success, including failed queries, so this worker never asks
            // WorkManager for a retry.
            Log.e("Work Manager", "No tracking data found");
            return Result.success();
        }
    }
}
