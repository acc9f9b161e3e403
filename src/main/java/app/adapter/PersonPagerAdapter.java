/*
 * Pages through a list of persons in a ViewPager, building each page view on demand with the
 * profile image, name, punch date, punch-in coordinates and an address looked up from those
 * coordinates. Each page view serves as its own key: it is added in instantiateItem and removed in
 * destroyItem. Every page is reported as POSITION_NONE, so notifyDataSetChanged after setPersons
 * or clearPersons rebuilds all pages.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.DrawableIds;
import res.LayoutIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

public class PersonPagerAdapter extends PagerAdapter {
    private final Activity activity;
    private ArrayList persons;

    public PersonPagerAdapter(Activity activity, ArrayList persons) {
        this.activity = activity;
        this.persons = persons;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        ((ViewPager) viewGroup).removeView((View) obj);
    }

    @Override
    public int getCount() {
        return this.persons.size();
    }


    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.personPagerItem, viewGroup, false);
        ImageView imageView = inflate.findViewById(ViewIds.personImage);
        TextView nameText = inflate.findViewById(ViewIds.personName);
        TextView punchDateText = inflate.findViewById(ViewIds.personPunchDate);
        TextView locationText = inflate.findViewById(ViewIds.personLocation);
        TextView addressText = inflate.findViewById(ViewIds.personAddress);
        PersonModel personModel = (PersonModel) this.persons.get(i);
        if (!TextUtils.isEmpty(personModel.getProfileImage())) {
            // A non-empty image value is loaded with the profilePlaceholder drawable passed along;
            // otherwise the defaultProfile drawable is set.
            CommonMethods.loadImage(this.activity, personModel.getProfileImage(), imageView, ContextCompat.getDrawable(this.activity, DrawableIds.profilePlaceholder));
        } else {
            CommonMethods.setPlaceholderImage(this.activity, imageView, ContextCompat.getDrawable(this.activity, DrawableIds.defaultProfile));
        }
        nameText.setText(personModel.getName());
        punchDateText.setText(personModel.getPunchDate());
        // Coordinates are joined with ", ", so 12.5 and 77.25 give "12.5, 77.25".
        locationText.setText(String.valueOf(personModel.getPunchInLatitude()).concat(", ").concat(String.valueOf(personModel.getPunchInLongitude())));
        // The address is filled into addressText by CommonMethods, which is given the view directly.
        CommonMethods.setAddressFromLocation(this.activity, personModel.getPunchInLatitude(), personModel.getPunchInLongitude(), addressText);
        // The view was inflated with attachToRoot false, so it is added to the pager here, as
        // instantiateItem must do.
        viewGroup.addView(inflate);
        return inflate;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The key returned by instantiateItem is the page view itself, so an identity comparison
        // finds it.
        return view == obj;
    }

    @Override
    public int getItemPosition(Object obj) {
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int i) {
        if (this.persons == null || this.persons.size() <= 1) {
            return 1.0f;
        }
        // With two or more persons each page takes 85% of the width, which leaves part of the next
        // page visible; a single page fills the pager.
        return 0.85f;
    }

    public void setPersons(ArrayList persons) {
        if (this.persons != null) {
            this.persons.clear();
        }
        if (this.persons != null) {
            // Items are copied into the held list, which stays the same object; if the adapter was
            // built with null, nothing is stored.
            this.persons.addAll(persons);
        }
        notifyDataSetChanged();
    }

    public void clearPersons() {
        if (this.persons != null) {
            this.persons.clear();
        }
        notifyDataSetChanged();
    }

    public PersonModel getPerson(int i) {
        // An index at or past the end returns null instead of throwing.
        if (i < this.persons.size()) {
            return (PersonModel) this.persons.get(i);
        }
        return null;
    }
}
