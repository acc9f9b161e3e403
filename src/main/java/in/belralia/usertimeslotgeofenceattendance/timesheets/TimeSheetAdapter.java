/*
 * Feeds a RecyclerView with timesheet entries, one row per entry showing the start and end time
 * with the duration, the work area, the description and a proof icon that opens an image preview.
 * When the list is empty it shows a single placeholder row instead. The adapter works on the list
 * passed to its constructor, and updateEntries and clearEntries change it in place and then redraw
 * every row.
 */
package in.belralia.usertimeslotgeofenceattendance.timesheets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.belralia.usertimeslotgeofenceattendance.R;

import in.belralia.usertimeslotgeofenceattendance.model.TimeSheetEntryHistoryModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeSheetAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    /**
     * Holds the caller's list itself, so updateEntries and clearEntries also change that list;
     * onBindViewHolder reads each element as a TimeSheetEntryHistoryModel.
     */
    private List entries;
    /**
     * View type of the placeholder row; it only has to differ from the type that
     * super.getItemViewType returns for entry rows.
     */
    private final int emptyViewType = 77777;

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView emptyText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = itemView.findViewById(R.id.text_empty);
        }
    }

    public class EntryViewHolder extends RecyclerView.ViewHolder {

        TextView dateTimeText, workAreaText, descriptionText;
        RelativeLayout detailsLayout, workAreaLayout;
        ImageView proofIcon;

        public EntryViewHolder(View itemView) {
            super(itemView);

            dateTimeText = itemView.findViewById(R.id.text_date_time);
            workAreaLayout = itemView.findViewById(R.id.layout_work_area);
            workAreaText = itemView.findViewById(R.id.text_work_area);
            descriptionText = itemView.findViewById(R.id.text_description);

            detailsLayout = itemView.findViewById(R.id.layout_details);
            proofIcon = itemView.findViewById(R.id.image_proof);
        }
    }

    TimeSheetAdapter(Activity activity, ArrayList entries) {
        this.activity = activity;
        this.entries = entries;
    }

    /**
     * The tag holds the proof URI stored in onBindViewHolder, so one method serves every row.
     */
    private void onProofClick(View v) {
        String fileUrl = (String) v.getTag();
        CommonMethods.showImagePreview(activity, fileUrl);
    }

    public void updateEntries(ArrayList timeSheetEntries) {
        this.entries.clear();
        this.entries.addAll(timeSheetEntries);
        notifyDataSetChanged();
    }

    public void clearEntries() {
        this.entries.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, the placeholder, so the view type and binding must
        // not index into entries in that case.
        return this.entries.isEmpty() ? 1 : this.entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on whether the list is empty, not on the position.
        if (this.entries.isEmpty()) {
            return emptyViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == emptyViewType) {
            EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
            viewHolder.emptyText.setText("No timesheet entered");

        } else {
            EntryViewHolder viewHolder = (EntryViewHolder) holder;
            TimeSheetEntryHistoryModel entry = (TimeSheetEntryHistoryModel) this.entries.get(position);

            String entryDate = CommonMethods.formatTime(entry.getStartDateTime());
            String entryEndDate = CommonMethods.formatTime(entry.getEndDateTime());
            // Duration as [hours, minutes], turned into total minutes
            String[] durationParts = CommonMethods.getDurationParts(entry);
            // For example, parts [2, 15] give 2*60+15 = 135, which is passed as the string "135"
            // with the mm pattern and then printed back as HH.mm.
            Date date = DateUtils.parseDate(String.valueOf((Long.parseLong(durationParts[0]) * 60) + Long.parseLong(durationParts[1])),
                    new SimpleDateFormat("mm", Locale.US));

            // If parsing gives null the time line is not set, so a recycled row keeps the text of
            // the entry it showed before.
            if (date != null) {

                String formatDate = new SimpleDateFormat("HH.mm", Locale.US).format(date);
                viewHolder.dateTimeText.setText(entryDate.concat(" - ").concat(entryEndDate).concat(" (")
                        .concat(formatDate).concat(" H)"));
            }
            // String.valueOf turns a null name into the text "null", but the check below hides the
            // whole layout in that case.
            viewHolder.workAreaText.setText(String.valueOf(entry.getWorkAreaName()));
            viewHolder.descriptionText.setText(String.valueOf(entry.getDescription()));

            if (entry.getWorkAreaName() != null) {
                viewHolder.workAreaLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.workAreaLayout.setVisibility(View.GONE);
            }

            // A proof URI that is blank or only whitespace hides the icon.
            if (entry.getProofUri() != null && !entry.getProofUri().trim().isEmpty()) {
                viewHolder.proofIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.proofIcon.setVisibility(View.GONE);
            }
            // The tag and listener are set on every bind, even when the icon is hidden, so a
            // recycled row never keeps an earlier row's URI.
            viewHolder.proofIcon.setTag(entry.getProofUri());
            viewHolder.proofIcon.setOnClickListener(this::onProofClick);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == emptyViewType) {
            return new EmptyViewHolder(inflater.inflate(R.layout.item_empty_timesheet, parent, false));
        }
        return new EntryViewHolder(inflater.inflate(R.layout.item_timesheet, parent, false));
    }
}
