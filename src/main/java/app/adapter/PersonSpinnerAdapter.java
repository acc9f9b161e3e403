/*
 * Supplies a spinner list of people in which position 0 is a header that cannot be selected, and
 * each later entry shows a name, a designation and a photo. getView and getDropDownView both
 * delegate to buildView, so the closed selection and the drop-down list render the same way.
 * isEnabled disables position 0.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;

public class PersonSpinnerAdapter extends ArrayAdapter {

    private final Activity activity;
    private final LayoutInflater inflater;
    private final int layoutResId;
    private final List persons;

    public PersonSpinnerAdapter(Activity activity, int layoutResId, ArrayList persons) {
        // The text view id of 0 matters only to ArrayAdapter's default getView and
        // getDropDownView, and both are overridden here.
        super(activity, layoutResId, 0, persons);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.layoutResId = layoutResId;
        this.persons = persons;
    }

    /**
     * Inflates a new row on every call instead of reusing the passed view, so no photo, listener
     * or colour from an earlier row carries over.
     */
    private View buildView(final int position, View view, ViewGroup viewGroup) {
        View inflate = this.inflater.inflate(this.layoutResId, viewGroup, false);
        ImageView photoView = inflate.findViewById(ViewIds.photoView);
        TextView nameText = inflate.findViewById(ViewIds.personNameText);
        TextView designationText = inflate.findViewById(ViewIds.designationText);
        final PersonModel personModel = (PersonModel) this.persons.get(position);
        nameText.setText(personModel.getName());

            // The entry at position 0 is the header: its designation and photo are hidden, and
            // only its name is shown, in the header colour.
            if (position > 0) {
                designationText.setText(personModel.getDesignation());
                // A null or blank image path gets the placeholder drawable and no click listener;
                // otherwise a tap opens a preview of that path, and the image is loaded with the
                // placeholder drawable passed along.
                if (personModel.getProfileImage() == null || personModel.getProfileImage().trim().isEmpty()) {
                    CommonMethods.setPlaceholderImage(activity, photoView, ContextCompat.getDrawable(activity, DrawableIds.ic_avatar_placeholder));
                } else {
                    photoView.setOnClickListener(new View.OnClickListener() {

                        @Override // android.view.View.OnClickListener
                        public void onClick(View unused) {
                            CommonMethods.showImagePreview(PersonSpinnerAdapter.this.activity, personModel.getProfileImage());
                        }
                    });
                    CommonMethods.loadImage(activity, personModel.getProfileImage(), photoView, ContextCompat.getDrawable(activity, DrawableIds.ic_avatar_placeholder));
                }
                photoView.setVisibility(View.VISIBLE);
                designationText.setVisibility(View.VISIBLE);
            } else {
                designationText.setVisibility(View.GONE);
                photoView.setVisibility(View.GONE);
            }
            if (position == 0) {
                nameText.setTextColor(ContextCompat.getColor(this.activity, ColorIds.headerTextColor));
            } else {
                nameText.setTextColor(ContextCompat.getColor(this.activity, ColorIds.itemTextColor));
            }
        return inflate;

    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return buildView(position, view, parent);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return buildView(position, view, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling position 0 keeps the header from being picked in the drop-down.
        return position != 0;
    }
}
