/*
 * Totals one person's advance-pay records from a Firebase snapshot and reports the person into an
 * RxJava emitter, so each per-person read in the fragment can join a Flowable chain.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.FlowableEmitter;

import android.util.Pair;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.AdvancePayModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;

class AdvanceTotalsListener implements ValueEventListener {
    final AdvancePayFragment2 owner;
    final PersonModel person;
    final FlowableEmitter emitter;

    AdvanceTotalsListener(AdvancePayFragment2 owner, PersonModel person, FlowableEmitter emitter) {
        this.owner = owner;
        this.person = person;
        this.emitter = emitter;
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // Cancellation still emits the person unchanged, so the fragment's toList can complete.
        emitter.onNext(new Pair<>(person, person));
        emitter.onComplete();
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // A missing node leaves the person's existing totals untouched.
        if (snapshot.exists()) {
            double totalAdvanceGiven = 0.0;
            double totalAdvanceReturn = 0.0;
            // An entry counts as an advance if its amount is set, otherwise as a return
            for (DataSnapshot item : snapshot.getChildren()) {
                AdvancePayModel advance = item.getValue(AdvancePayModel.class);
                if (advance != null) {
                    // -1 marks an unset amount: entries {500, -1} and {-1, 200} give 500 advanced
                    // and 200 returned, and an entry with both amounts set counts only as an
                    // advance.
                    if (advance.getAdvanceAmount() != -1) {
                        totalAdvanceGiven += advance.getAdvanceAmount();
                    } else if (advance.getReturnAmount() != -1) {
                        totalAdvanceReturn += advance.getReturnAmount();
                    }
                }
            }
            // The round trip through a string yields the same double.
            person.setTotalAdvanceGivenAmount(Double.parseDouble(totalAdvanceGiven + ""));
            person.setTotalAdvanceReturnAmount(Double.parseDouble(totalAdvanceReturn + ""));
        }
        emitter.onNext(new Pair<>(person, person));
        emitter.onComplete();
    }
}
