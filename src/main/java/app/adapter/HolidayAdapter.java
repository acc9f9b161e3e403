/*
 * Displays holidays in a RecyclerView, one row per element of the supplied list, each with a
 * description, a date and a coloured marker. onCreateViewHolder inflates the holiday row layout
 * into a HolidayViewHolder, which caches its three text views. onBindViewHolder fills them from
 * the HolidayModel at the bound position. All rows share one view type, and the list is read
 * directly, so changes to it appear only after the owner notifies the adapter.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.HolidayModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.List;

public class HolidayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Each element is cast to HolidayModel when bound, so an element of any other type throws
     * ClassCastException.
     */
    private List items;

    public HolidayAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the base class's default type for every position, so every row is built as a
        // HolidayViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HolidayViewHolder itemHolder = (HolidayViewHolder) holder;
        HolidayModel model = (HolidayModel) items.get(position);
        itemHolder.descriptionView.setText(model.getDescription());
        itemHolder.dateView.setText(model.getDate());
        // The marker text is produced by passing an HTML entity through CommonMethods.fromHtml.
        // Its colour comes from a shade that CommonMethods.getColorShade looks up with the
        // activity.
        itemHolder.bulletView.setText(CommonMethods.fromHtml("&#8226;"));
        itemHolder.bulletView.setTextColor(CommonMethods.getColorShade(activity,"400"));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RecyclerView.ViewHolder holder = new HolidayViewHolder(inflater.inflate(LayoutIds.item_holiday, parent, false));
        return holder;
    }


    /**
     * Finds the row's views once, when the holder is created, so each bind only sets text and
     * colour.
     */
    public class HolidayViewHolder extends RecyclerView.ViewHolder {
        TextView bulletView;
        TextView dateView;
        TextView descriptionView;

        public HolidayViewHolder(View view) {
            super(view);
            bulletView = view.findViewById(ViewIds.bullet);
            dateView = view.findViewById(ViewIds.holiday_date);
            descriptionView = view.findViewById(ViewIds.holiday_description);
        }
    }

}
