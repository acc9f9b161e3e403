/*
 * Serves as the one-time read listener behind createPersonsSource. It turns the employee query
 * result into a list of PersonModel with their database keys set, emits that list as one item and
 * completes.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.FlowableEmitter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;

import java.util.ArrayList;

class PersonsLoadListener implements ValueEventListener {
    final FlowableEmitter emitter;
    final BranchListHavingNameOnlyFragment fragment;

    PersonsLoadListener(BranchListHavingNameOnlyFragment fragment, FlowableEmitter emitter) {
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        ArrayList<PersonModel> persons = new ArrayList<>();
        // A missing result still emits an empty list, so the delete check sees no employees and
        // goes ahead.
        if (snapshot.exists()) {
            for (DataSnapshot ds : snapshot.getChildren()) {
                PersonModel person = ds.getValue(PersonModel.class);
                person.setFirebaseKey(ds.getKey());
                persons.add(person);
            }
        }
        emitter.onNext(persons);
        emitter.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // A cancelled read ends the stream with an error instead of a list.
        emitter.onError(error.toException());
    }
}
