/*
 * Removes a person's data from a company once it receives an intent carrying a PersonModel and a
 * company code. It first drops the device's messaging topic subscriptions for that person, then
 * deletes the profile image, attendance records and images, yearly details, leave requests and
 * proofs, time-sheet entries and proofs, tracking documents in Firestore, and phone-mapping
 * requests. Every path is built from the company code and the person's Firebase key, so both must
 * be present. Most deletions are asynchronous requests that are started but not awaited, so
 * onHandleIntent returns before they finish.
 */
package in.belralia.usertimeslotgeofenceattendance.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.TimeSheetEntryHistoryModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;

import java.util.Objects;

    /**
     * IntentService that handles each delete request on its worker thread, one intent at a time;
     * all work lives in onHandleIntent plus one static helper.
     */
    public class DeleteUserDataService extends IntentService {


    /**
     * The name passed to super labels the IntentService worker thread.
     */
    public DeleteUserDataService() {
        super("DeleteUserDataService");
    }

    /**
     * Deletes every document returned by the query, one delete call per document ID. A failed task
     * deletes nothing. requireNonNull throws if a successful task has a null result.
     */
    private static void deleteDocuments(CollectionReference collRef, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                collRef.document(document.getId()).delete();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each guard below ends the request silently when a required input is missing, so nothing
        // is deleted without both the person and the company code.
        if (intent == null)
            return;

        if (intent.getExtras() == null)
            return;

        PersonModel personModel = (PersonModel) intent.getExtras().getSerializable("PersonModel");
        if (personModel == null)
            return;

        String CompanyCode = intent.getExtras().getString("CompanyCode");
        if (CompanyCode == null)
            return;

        // Topic names are built by concatenation. For CompanyCode "ABC" and branch code "B1", a
        // user leaves "ABC_Branch_B1_Users", "ABC_ApproveReject_B1" and "ABC_B1". Any other user
        // type leaves "ABC_Admin" instead.
        FirebaseMessaging mFirebaseMessaging = FirebaseMessaging.getInstance();
        if (personModel.getUserType().equals(AppConstants.USER_TYPE_USER)) {
            mFirebaseMessaging.unsubscribeFromTopic(CompanyCode.concat("_").concat("Branch").concat("_").concat(personModel.getWorkForBranchCode()).concat("_").concat("Users"));
            mFirebaseMessaging.unsubscribeFromTopic(CompanyCode.concat("_ApproveReject_").concat(personModel.getWorkForBranchCode()));
            mFirebaseMessaging.unsubscribeFromTopic(CompanyCode.concat("_").concat(personModel.getWorkForBranchCode()));
        } else {
            mFirebaseMessaging.unsubscribeFromTopic(CompanyCode + "_Admin");
        }
        // These three topics are dropped for every user type, including the per-person topic such
        // as "ABC_" followed by the Firebase key.
        mFirebaseMessaging.unsubscribeFromTopic(CompanyCode + "_Users");
        mFirebaseMessaging.unsubscribeFromTopic("AllCompanyUsers");
        mFirebaseMessaging.unsubscribeFromTopic(CompanyCode + "_" + personModel.getFirebaseKey());

        // Delete profile image
        try {
            // Blank or missing names are skipped. The image path is company code, then the
            // userType_mobileNo value, then the file name. The catch only covers exceptions thrown
            // while building the request, not a failed delete.
            if (personModel.getProfileImageName() != null && !personModel.getProfileImageName().trim().isEmpty()) {
                AttendanceApplication.profileImagesRef.child(CompanyCode).child(personModel.getUserType_mobileNo()).child(personModel.getProfileImageName()).delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Delete images & attendance record
        if (!personModel.isCaptureSelfiePhotoWhileMarkAttendance()) {
            // Here the whole attendance subtree for the person is removed in one call, without
            // reading it for image names.
            try {
                AttendanceApplication.attendanceRef.child(CompanyCode).child(personModel.getFirebaseKey()).removeValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // With selfie capture on, the tree is read once so that image names can be
                // collected before each record goes. It is laid out as year, then month, then one
                // AttendanceModel per month node.
                AttendanceApplication.attendanceRef.child(CompanyCode)
                        .child(personModel.getFirebaseKey())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    for (DataSnapshot attendanceYearSnapshot : dataSnapshot.getChildren()) {
                                        for (DataSnapshot attendanceMonthSnapshot : attendanceYearSnapshot.getChildren()) {
                                            AttendanceModel attendanceModel = attendanceMonthSnapshot.getValue(AttendanceModel.class);
                                            if (attendanceModel == null) {
                                                return;
                                            }
                                            if ((attendanceModel.getPunchInImageName() != null && !attendanceModel.getPunchInImageName().trim().isEmpty()) ||
                                                    (attendanceModel.getPunchOutImageName() != null && !attendanceModel.getPunchOutImageName().trim().isEmpty())) {
                                                if (attendanceModel.getPunchInImageName() != null && !attendanceModel.getPunchInImageName().trim().isEmpty()) {
                                                    // Punch-in and punch-out images are stored under
                                                    // company code and Firebase key, and each non-blank
                                                    // name gets its own delete request.
                                                    AttendanceApplication.attendanceImagesRef.child(CompanyCode).child(personModel.getFirebaseKey()).child(attendanceModel.getPunchInImageName()).delete();
                                                }
                                                if (attendanceModel.getPunchOutImageName() != null && !attendanceModel.getPunchOutImageName().trim().isEmpty()) {
                                                    AttendanceApplication.attendanceImagesRef.child(CompanyCode).child(personModel.getFirebaseKey()).child(attendanceModel.getPunchOutImageName()).delete();
                                                }
                                            }

                                            // The month node is removed right after its image
                                            // deletes are issued, without waiting for them, so the
                                            // record goes even if an image delete later fails.
                                            AttendanceApplication.attendanceRef.child(CompanyCode).child(personModel.getFirebaseKey()).child(Objects.requireNonNull(attendanceYearSnapshot.getKey())).child(Objects.requireNonNull(attendanceMonthSnapshot.getKey())).removeValue();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Delete the person's attendance details
        try {
            // Yearly attendance details are removed as a whole subtree without being read first.
            AttendanceApplication.employeeYearDetailsRef.child(CompanyCode).child(personModel.getFirebaseKey()).removeValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Leave data & proof if any
        try {
            // Leave requests are stored as year, then one LeaveModel per child. They are read once
            // so that each leave's proof file can be found.
            AttendanceApplication.leaveRequestsRef.child(CompanyCode).child(personModel.getFirebaseKey())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot leaveYearSnapshot : dataSnapshot.getChildren()) {
                                    for (DataSnapshot leaveModelSnapshot : leaveYearSnapshot.getChildren()) {
                                        LeaveModel leaveModel = leaveModelSnapshot.getValue(LeaveModel.class);
                                        if (leaveModel == null) {
                                            return;
                                        }

                                        if (leaveModel.getProofName() != null && !leaveModel.getProofName().trim().isEmpty()) {
                                            // When a proof exists, the leave record is removed
                                            // only in the storage delete's success listener. If
                                            // that delete fails, the record naming the proof
                                            // stays.
                                            AttendanceApplication.leaveProofsRef.child(CompanyCode).child(personModel.getFirebaseKey()).child(leaveModel.getProofName()).delete()
                                                    .addOnSuccessListener(aVoid -> AttendanceApplication.leaveRequestsRef.child(CompanyCode).child(personModel.getFirebaseKey()).child(Objects.requireNonNull(leaveYearSnapshot.getKey())).child(Objects.requireNonNull(leaveModelSnapshot.getKey())).removeValue());
                                        } else {
                                            // Leaves without a proof name are removed directly.
                                            AttendanceApplication.leaveRequestsRef.child(CompanyCode).child(personModel.getFirebaseKey()).child(Objects.requireNonNull(leaveYearSnapshot.getKey())).child(Objects.requireNonNull(leaveModelSnapshot.getKey())).removeValue();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Time sheet entry history & proof if any
        try {
            // Time-sheet history is nested three levels deep (year, month, date), with one
            // TimeSheetEntryHistoryModel at each date node.
            AttendanceApplication.timeSheetsRef.child(CompanyCode).child(personModel.getFirebaseKey())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot timeSheetEntryHistoryYearSnapshot : dataSnapshot.getChildren()) {
                                    for (DataSnapshot timeSheetEntryHistoryMonthSnapshot : timeSheetEntryHistoryYearSnapshot.getChildren()) {
                                        for (DataSnapshot timeSheetEntryHistoryDateSnapshot : timeSheetEntryHistoryMonthSnapshot.getChildren()) {
                                            TimeSheetEntryHistoryModel model = timeSheetEntryHistoryDateSnapshot.getValue(TimeSheetEntryHistoryModel.class);
                                            if (model == null) {
                                                return;
                                            }

                                            if (model.getProofName() != null && !model.getProofName().trim().isEmpty()) {
                                                // This follows the leave pattern: the date node is
                                                // removed only after its proof file is deleted
                                                // successfully, so a failed proof delete keeps the
                                                // entry.
                                                AttendanceApplication.timeSheetProofsRef.child(CompanyCode).child(personModel.getFirebaseKey()).child(model.getProofName()).delete()
                                                        .addOnSuccessListener(aVoid -> AttendanceApplication.timeSheetsRef.child(CompanyCode).child(personModel.getFirebaseKey()).child(Objects.requireNonNull(timeSheetEntryHistoryYearSnapshot.getKey())).child(Objects.requireNonNull(timeSheetEntryHistoryMonthSnapshot.getKey())).child(Objects.requireNonNull(timeSheetEntryHistoryDateSnapshot.getKey())).removeValue());
                                            } else {
                                                // Entries without a proof are removed at once by
                                                // their full year/month/date key path.
                                                AttendanceApplication.timeSheetsRef.child(CompanyCode).child(personModel.getFirebaseKey()).child(Objects.requireNonNull(timeSheetEntryHistoryYearSnapshot.getKey())).child(Objects.requireNonNull(timeSheetEntryHistoryMonthSnapshot.getKey())).child(Objects.requireNonNull(timeSheetEntryHistoryDateSnapshot.getKey())).removeValue();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The person's documents in Firestore
        try {
            // Tracking data lives in Firestore under the tracking collection, then a document per
            // company code, then a sub-collection named by the person's Firebase key.
            CollectionReference trackingRef = FirebaseFirestore.getInstance().collection(AppConstants.TRACKING_COLLECTION).document(CompanyCode).collection(personModel.getFirebaseKey());
            // The fetch is asynchronous, so deleteDocuments runs in the completion listener with
            // the same collection reference, which it needs to build each document path.
            trackingRef.get().addOnCompleteListener(task4 -> deleteDocuments(trackingRef, task4));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The query orders the company's phone-mapping requests by personFireBaseKey and keeps
        // only those equal to this person's key. Each matching child is then removed by its own
        // key under the company node. As with the other listeners, this runs after onHandleIntent
        // has returned.
        try {
            // Delete requests made by the person
            AttendanceApplication.phoneMappingRequestsRef.child(CompanyCode)
                    .orderByChild("personFireBaseKey").equalTo(personModel.getFirebaseKey())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    if (snapshot.getKey() == null) {
                                        return;
                                    }
                                    // remove the node
                                    AttendanceApplication.phoneMappingRequestsRef.child(CompanyCode).child(snapshot.getKey()).removeValue();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
