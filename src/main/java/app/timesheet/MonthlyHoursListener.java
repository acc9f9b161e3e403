/*
 * Serves as the one-shot Firebase listener for one person's month, turning the snapshot into a
 * minute total. The snapshot holds date children, each holding time-slot entries. Exactly one
 * person-and-minutes pair is emitted before completion, or an error is signalled if the read is
 * cancelled.
 */
package app.timesheet;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.TimeSheetEntryHistoryModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.Date;

import io.reactivex.rxjava3.core.FlowableEmitter;

/**
 * Sums the time slots of a person's month and emits the person with the total in minutes.
 */
class MonthlyHoursListener implements ValueEventListener {
    private final PersonModel personModel;
    private final FlowableEmitter<Pair<PersonModel, Long>> emitter;

    MonthlyHoursListener(PersonModel personModel, FlowableEmitter<Pair<PersonModel, Long>> emitter) {
        this.personModel = personModel;
        this.emitter = emitter;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        // tryOnError does nothing if the sequence has already ended or been cancelled; downstream,
        // EmployeeListFragment then adds the branch without totals.
        emitter.tryOnError(error.toException());
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (snapshot.exists()) {
            long totalMinutes = 0;
            for (DataSnapshot snapshotDate : snapshot.getChildren()) {
                long hours = 0;
                long minutes = 0;
                for (DataSnapshot snapshotTimeSlot : snapshotDate.getChildren()) {
                    TimeSheetEntryHistoryModel entryHistoryModel = snapshotTimeSlot.getValue(TimeSheetEntryHistoryModel.class);
                    if (entryHistoryModel != null) {
                        Date startDate = CommonMethods.parseDateTime(entryHistoryModel.getStartDateTime());
                        Date endDate = CommonMethods.parseDateTime(entryHistoryModel.getEndDateTime());
                        if (startDate != null && endDate != null) {
                            // Each slot's length is split into whole hours modulo 24 and minutes
                            // modulo 60. For example, 09:00 to 17:30 is 510 minutes, giving 8
                            // hours and 30 minutes; a 25-hour slot counts as 1 hour.
                            long different = endDate.getTime() - startDate.getTime();
                            long secondsInMilli = 1000;
                            long minutesInMilli = secondsInMilli * 60;
                            long hoursInMilli = minutesInMilli * 60;
                            long elapsedMinutes = different / minutesInMilli;
                            long elapsedHours = different / hoursInMilli;
                            hours += (elapsedHours % 24);
                            minutes += (elapsedMinutes % 60);
                        }
                    }
                }
                // Minutes over 60 per date are not carried into hours, but hours*60+minutes is
                // still the exact minute sum.
                totalMinutes += ((hours * 60) + minutes);
            }
            emitter.onNext(new Pair<>(personModel, totalMinutes));
            emitter.onComplete();
        } else {
            // A month with no stored entries counts as zero minutes.
            emitter.onNext(new Pair<>(personModel, Long.valueOf("0")));
            emitter.onComplete();
        }
    }
}
