/*
 * Shows a person's advance-pay history in a RecyclerView: one message row when the list is empty,
 * otherwise a header row at position 0, entry rows, and a final amounts row. Positions are offset
 * by one for the header, so position p binds list element p - 1, and the last list element is
 * bound into the amounts row rather than an entry row. Amounts of -1 show as blank text, and other
 * amounts get the person's currency symbol in front. getItemViewType drives both
 * onCreateViewHolder and onBindViewHolder, so all three must agree on which position gets which
 * holder type.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.belralia.usertimeslotgeofenceattendance.R;

import in.belralia.usertimeslotgeofenceattendance.model.AdvancePayModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AdvancePayAdapter extends RecyclerView.Adapter {

    /**
     * Custom view types sit far above 0, the superclass default used here for ordinary entry rows,
     * so they never collide; header is 77778 and footer 77779.
     */
    private final int emptyViewType = 77777;
    private final int headerViewType = emptyViewType + 1;
    private final int footerViewType = headerViewType + 1;
    private final PersonModel person;
    private Activity activity;
    private List entries;
    /**
     * Only picks between the two header layouts in onCreateViewHolder; entry and footer rows are
     * not affected.
     */
    private boolean compactLayout;
    /**
     * Built once from the shared date-time pattern and reused for every entry row; it uses the
     * device's default locale.
     */
    private final SimpleDateFormat dateFormat;

    public AdvancePayAdapter(Activity activity, PersonModel person, List entries, boolean compactLayout) {
        this.activity = activity;
        this.person = person;
        this.entries = entries;
        this.compactLayout = compactLayout;
        dateFormat = new SimpleDateFormat(AppConstants.DATE_TIME_FORMAT);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header. Example: 3 entries give 4 positions, where 0 is the
        // header, 1 and 2 are entries and 3 is the amounts row.
        if (entries.size() > 0) {
            return entries.size() + 1;
        } else {
            // An empty list still yields one row so the empty message can be shown.
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first, so with no entries position 0 is the empty row, not a header.
        if (entries.size() == 0) {
            return emptyViewType;
        } else if (position == 0) {
            return headerViewType;
        } else if (position == entries.size()) {
            return footerViewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        if (getItemViewType(position) == emptyViewType) {
            ((EmptyHolder) viewHolder).messageView.setText("No advance pay related entries found.");
        } else if (getItemViewType(position) == headerViewType) {

        } else if (getItemViewType(position) == footerViewType) {
            // Binds element size - 1, the last element, as this row's advance and return figures.
            // With a single entry there are no entry rows at all, only the header and this row.
            AmountHolder holder = (AmountHolder) viewHolder;
            AdvancePayModel entry = (AdvancePayModel) entries.get(position - 1);
            // -1 marks a missing amount and leaves the text empty; formatAmount receives the
            // number as a string.
            holder.advanceView.setText(entry.getAdvanceAmount() != -1 ? person.getCurrencySymbol().concat(CommonMethods.formatAmount("" + entry.getAdvanceAmount())) : "");
            holder.returnView.setText(entry.getReturnAmount() != -1 ? person.getCurrencySymbol().concat(CommonMethods.formatAmount("" + entry.getReturnAmount())) : "");
        } else {
            EntryHolder holder = (EntryHolder) viewHolder;
            AdvancePayModel entry = (AdvancePayModel) entries.get(position - 1);
            // The entry time is stored as epoch milliseconds and goes through a Calendar for
            // formatting.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(entry.getDateTimeInMillis());
            holder.dateView.setText(dateFormat.format(calendar.getTime()));
            holder.givenByView.setText(entry.getAdvanceGivenByName());
            holder.advanceAmountView.setText(entry.getAdvanceAmount() != -1 ? person.getCurrencySymbol().concat(CommonMethods.formatAmount("" + entry.getAdvanceAmount())) : "");
            holder.returnAmountView.setText(entry.getReturnAmount() != -1 ? person.getCurrencySymbol().concat(CommonMethods.formatAmount("" + entry.getReturnAmount())) : "");
            // The note view is hidden when the note is null or empty, so a recycled row does not
            // keep a previous entry's note.
            if (entry.getNote() != null && entry.getNote().length() > 0) {
                holder.noteView.setText("NOTE : ".concat(entry.getNote()));
                holder.noteView.setVisibility(View.VISIBLE);
            } else {
                holder.noteView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the activity as context, not the parent's context.
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == emptyViewType) {
            return new EmptyHolder(inflater.inflate(R.layout.view_holder_empty, parent, false));
        } else if (viewType == headerViewType) {
            if (compactLayout) {
                return new HeaderHolder(inflater.inflate(R.layout.view_holder_advancepayhistory_header_2, parent, false));
            } else {
                return new HeaderHolder(inflater.inflate(R.layout.view_holder_advancepayhistory_header, parent, false));
            }
        } else if (viewType == footerViewType) {
            return new AmountHolder(inflater.inflate(R.layout.view_holder_advancepay_footer, parent, false));
        }
        // Any other type, the superclass default, gets the entry layout.
        return new EntryHolder(inflater.inflate(R.layout.view_holder_advancepayhistory_entry, parent, false));
    }

    /**
     * Holds the header's title and subtitle views; onBindViewHolder sets neither, so the layout's
     * own text is what shows.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
        }
    }

    /**
     * One per entry row; views are looked up once here so binding does not repeat findViewById.
     */
    public class EntryHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView givenByView;
        TextView advanceAmountView;
        TextView returnAmountView;
        TextView noteView;

        public EntryHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            givenByView = itemView.findViewById(R.id.tv_given_by);
            advanceAmountView = itemView.findViewById(R.id.tv_total_advance);
            returnAmountView = itemView.findViewById(R.id.tv_returned_amount);
            noteView = itemView.findViewById(R.id.tv_note);
        }
    }

    /**
     * Holds the amounts row's advance and return text views, filled from the last list element.
     */
    public class AmountHolder extends RecyclerView.ViewHolder {
        TextView advanceView;
        TextView returnView;

        public AmountHolder(@NonNull View itemView) {
            super(itemView);
            advanceView = itemView.findViewById(R.id.tv_advance_amount);
            returnView = itemView.findViewById(R.id.tv_return_amount);
        }
    }

    /**
     * Holds the single message view for the empty state.
     */
    public static class EmptyHolder extends RecyclerView.ViewHolder {
        TextView messageView;

        EmptyHolder(@NonNull View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.tv_empty);
        }
    }
}
