/*
 * Handles the attendance lookup for one person on the selected day, the per-person step of the
 * fragment's presence chain. When a record exists, it marks the person present, sets the late flag
 * from that weekday's time slot and emits the person with the record. When none exists, it hands
 * off to LeaveCheckListener, which finishes the same emitter. The fragment's selected day, formats
 * and status strings are read when the callback runs.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.FlowableEmitter;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.util.Date;

class PunchStatusListener implements ValueEventListener {

    /**
     * Package-visible so that LeaveCheckListener can reach the same fragment, person and emitter.
     */
    final PresentEmployeesFragment fragment;
    final PersonModel person;
    final FlowableEmitter<Pair<PersonModel, AttendanceModel>> emitter;

    PunchStatusListener(PresentEmployeesFragment fragment, PersonModel person, FlowableEmitter<Pair<PersonModel, AttendanceModel>> emitter) {
        this.fragment = fragment;
        this.person = person;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {
            for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {

                // Any matching record makes the person present, even if the time-slot check below
                // finds nothing.
                person.setPresenceType(fragment.presentStatus);

                // Without a time-slot list the late flag stays cleared, and showResults then
                // counts the person as on time.
                if(person.getTimeSlotList() != null && !person.getTimeSlotList().isEmpty()){
                    Date date = DateUtils.parseDate(fragment.selectedDate, fragment.dateFormat);
                    if(date != null) {
                        // Full weekday name in US English, upper-cased; the match against each
                        // slot's day ignores case anyway.
                        String timeSlotDay = fragment.dayNameFormat.format(date).toUpperCase();
                        ShopTimingModel foundModel = null;
                        for(ShopTimingModel model : person.getTimeSlotList()){
                            if(model != null && model.getDay().equalsIgnoreCase(timeSlotDay)){
                                foundModel = model;
                                break;
                            }
                        }
                        if(foundModel != null){
                            AttendanceModel attendanceModel = childSnapshot.getValue(AttendanceModel.class);
                            if(attendanceModel != null && !TextUtils.isEmpty(attendanceModel.getPunchInTime())){

                                Date inDate = DateUtils.parseDate(attendanceModel.getPunchInTime(), fragment.timeFormat);
                                // The punch-in time and the slot's start are parsed with the same
                                // time format; if either fails to parse, the flag stays unset.
                                Date fromTime = DateUtils.parseDate(foundModel.getFromTime(), fragment.timeFormat);

                                if(fromTime != null && inDate != null){
                                    // Strictly after means late, so a punch-in equal to the slot's
                                    // start counts as on time.
                                    if(inDate.after(fromTime)){
                                        person.setLateArrive(true);
                                    }

                                }
                            }
                        }
                    }
                }

                // for present employees
                Pair<PersonModel, AttendanceModel> pair = new Pair<>(person, childSnapshot.getValue(AttendanceModel.class));
                // The pair carries the record so showResults can copy its punch data. Completing
                // here lets the fragment's toList count this person once.
                emitter.onNext(pair);
                emitter.onComplete();
            }
        }else{
            // No record on the selected day. The leave requests under the company code, person key
            // and selected year decide between leave and absent, and that listener completes this
            // same emitter.
            AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(person.getFirebaseKey()).child(fragment.yearKey)
                    .addListenerForSingleValueEvent(new LeaveCheckListener(this));
        }
    }

    /**
     * On cancellation, this person's source ends with the database error.
     */
    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        emitter.onError(databaseError.toException());
    }
}
