/*
 * Feeds a spinner of people and shows each as the name followed by the designation in parentheses
 * when one is set. Position 0 is a hint row: it is disabled in the drop-down and drawn in a
 * different colour from the rest. The same row builder serves the closed spinner and its
 * drop-down, and setPeople refills the list that was also handed to the superclass.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import in.belralia.usertimeslotgeofenceattendance.R;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;

import java.util.ArrayList;
import java.util.List;

public class PersonSpinnerAdapter2 extends ArrayAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final int itemLayoutRes;
    /**
     * Same list object passed to the superclass constructor, so setPeople's in-place changes go
     * through it.
     */
    private final List people;

    public PersonSpinnerAdapter2(Context context, int itemLayoutRes, List objects) {
        // A text view id of 0 is passed because buildRow sets the text itself.
        super(context, itemLayoutRes, 0, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutRes = itemLayoutRes;
        this.people = objects;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return buildRow(position, convertView, parent);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return buildRow(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        // The hint row at position 0 cannot be picked from the drop-down.
        if (position == 0) {
            return false;
        }
        return true;
    }

    private View buildRow(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on each call; convertView is replaced, not reused.
        convertView = inflater.inflate(itemLayoutRes, parent, false);
        TextView nameView = convertView.findViewById(R.id.tv_item);
        PersonModel person = (PersonModel) people.get(position);
        if (!TextUtils.isEmpty(person.getDesignation())) {
            // Example: name X and designation Y give X (Y); an empty or null designation shows the
            // name alone.
            nameView.setText(person.getName().concat(" ").concat("(").concat(person.getDesignation()).concat(")"));
        } else {
            nameView.setText(person.getName());
        }
        // The hint row gets the hint_1 colour, and every other row gets hint_2.
        if (position == 0) {
            nameView.setTextColor(ContextCompat.getColor(context, R.color.view_holder_text_hint_1_color));
        } else {
            nameView.setTextColor(ContextCompat.getColor(context, R.color.view_holder_text_hint_2_color));
        }
        return convertView;
    }

    /**
     * Clears and refills the existing list in place, then asks the spinner to redraw.
     */
    public void setPeople(ArrayList teamMembers) {
        if (people != null) {
            people.clear();
        }
        people.addAll(teamMembers);
        notifyDataSetChanged();
    }
}
