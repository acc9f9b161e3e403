/*
 * Turns a one-time read of a company's employee node into a single list sent on the given
 * FlowableEmitter, followed by completion. Each child that maps to a PersonModel gets its database
 * key copied in, which deleteEmployee later uses to find the node to remove. A cancelled read
 * becomes an error through tryOnError.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.FlowableEmitter;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;

import java.util.ArrayList;

class EmployeeLoadListener implements ValueEventListener
{
    final CompanyDeleteFragment fragment;
    final FlowableEmitter emitter;

    EmployeeLoadListener(CompanyDeleteFragment fragment, FlowableEmitter emitter)
    {
        this.fragment = fragment;
        this.emitter = emitter;
    }
    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot)
    {
        ArrayList<PersonModel> employees = new ArrayList<>();
        for(DataSnapshot childSnapshot : snapshot.getChildren())
        {
            PersonModel employee = childSnapshot.getValue(PersonModel.class);
            // Children that do not map to a PersonModel are skipped rather than failing the whole
            // read.
            if(employee != null)
            {
                employee.setFirebaseKey(childSnapshot.getKey());
                employees.add(employee);
            }
        }
        // An empty or missing node yields an empty list, which the confirm listener treats as
        // nothing to delete before removing the company.
        emitter.onNext(employees);
        emitter.onComplete();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error)
    {
        // tryOnError does not throw when the downstream has already been disposed.
        emitter.tryOnError(error.toException());
    }
}
