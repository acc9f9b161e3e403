/*
 * Displays notes in a RecyclerView, one row per list element, each with a title, a description, a
 * date and a coloured marker. onCreateViewHolder inflates the note row layout into a
 * NoteViewHolder, which caches its four text views. onBindViewHolder fills them from the
 * NotesModel at the bound position. All rows share one view type and there is no placeholder row,
 * so an empty list shows nothing.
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

import in.belralia.usertimeslotgeofenceattendance.model.NotesModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Each element is cast to NotesModel when bound, so an element of any other type throws
     * ClassCastException.
     */
    private List items;

    public NotesAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the base class's default type for every position, so all rows use
        // NoteViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoteViewHolder itemHolder = (NoteViewHolder) holder;
        NotesModel model = (NotesModel) items.get(position);
        itemHolder.descriptionView.setText(model.getDescription());
        itemHolder.titleView.setText(model.getTitle());
        itemHolder.dateView.setText(model.getDate());
        // As in the holiday rows, the marker text comes from an HTML entity passed through
        // CommonMethods.fromHtml. Its colour is a shade obtained from CommonMethods.getColorShade.
        itemHolder.bulletView.setText(CommonMethods.fromHtml("&#8226;"));
        itemHolder.bulletView.setTextColor(CommonMethods.getColorShade(activity,"400"));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RecyclerView.ViewHolder holder = new NoteViewHolder(inflater.inflate(LayoutIds.item_note, parent, false));
        return holder;
    }

    /**
     * Finds the row's views once, when the holder is created, so each bind only sets text and
     * colour.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder {
        TextView bulletView;
        TextView titleView;
        TextView descriptionView;
        TextView dateView;

        public NoteViewHolder(View view) {
            super(view);
            bulletView = view.findViewById(ViewIds.bullet);
            titleView = view.findViewById(ViewIds.title);
            descriptionView = view.findViewById(ViewIds.description);
            dateView = view.findViewById(ViewIds.note_date);
        }
    }
}
