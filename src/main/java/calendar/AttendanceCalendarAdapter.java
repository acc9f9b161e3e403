/*
 * Fills a GridView month calendar from a person's attendance records. Positions 0 to 6 are the
 * weekday headers, the next CalendarState.headerOffset positions are blank padding, and the last
 * CalendarState.footerCount positions are numbered days. getView inflates or recycles a cell and
 * points the static holder at its views. It then calls bindDayNumber for the label and
 * bindCellState for the day card, in that order, so the card logic can override the label's color
 * and typeface. bindCellState finds each day's record in the PersonProfileFragment's
 * attendanceList and passes records that have a transaction to bindDayDetails, which styles the
 * card by attendance type and subtype.
 */
package calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import res.AnimIds;
import app.res.ColorIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.fragment.PersonProfileFragment;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceSubType;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceType;

/**
 * The fragment given to the constructor must be a PersonProfileFragment, because bindCellState
 * casts it to that type on every non-header cell to read attendanceList.
 */
public class AttendanceCalendarAdapter extends BaseAdapter
{

    // Define variables
    private Context                    context;
    private final Fragment             fragment;
    /**
     * getView sets this for the cell being bound, and bindDayNumber and bindCellState read it
     * because they take no holder argument. It is only valid during that getView call, and being
     * static it is shared by every instance of the adapter.
     */
    private static ViewHolder holder;

    int headerCount = 7; // One header cell per weekday
    /**
     * headerCount - firstDayOffset is 6, the index of the last weekday header. Adding
     * CalendarState.headerOffset gives the last cell before day 1, so day d sits at position 6 +
     * headerOffset + d; with headerOffset 3, day 1 is at position 10.
     */
    int firstDayOffset = 1;

    /**
     * Constructor for initializing a new instance of the AttendanceCalendarAdapter class.
     *
     * @param fragment The fragment that will utilize the calendar adapter.
     */
    public AttendanceCalendarAdapter(Fragment fragment)
    {
        this.fragment = fragment;
        // getActivity() returns null while the fragment is not attached, and this context is used
        // for every color, string and inflater lookup, so the adapter has to be created while the
        // fragment is attached.
        this.context = fragment.getActivity();
    }

    /**
     * Method for binding the day details to the UI elements of a given ViewHolder based on the provided AttendanceModel object.
     *
     * @param attendance The AttendanceModel object containing the attendance details.
     * @param holder     The ViewHolder object containing references to the UI elements to be updated.
     */
    private void bindDayDetails(AttendanceModel attendance, ViewHolder holder) {
        Log.d("Date", attendance.getDate());
        holder.typeLabel.setText(attendance.getOriginalType());

        // Display grace period indicator if applied
        if (attendance.isGracePeriodApplied()) {
            holder.gracePeriodIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.gracePeriodIndicator.setVisibility(View.GONE);
        }

        // Initialize punch in and punch out labels
        holder.punchInLabel.setText("");
        // Both labels are cleared first because cells are recycled. A type that matches no branch
        // below, or a LEAVE_DAY count mix that matches no case, then shows empty labels rather
        // than another day's times.
        holder.punchOutLabel.setText("");

        // getType() is dereferenced without a null check, so every record passed in needs a
        // non-null type. Types are compared ignoring case and tried in order, and the first match
        // wins.
        if (attendance.getType().equalsIgnoreCase(AttendanceType.NO_PUNCH_OUT.getValue())) {
            // Handle no punch out scenario
            holder.dayCard.setCardBackgroundColor(
                    ContextCompat.getColor(context, ColorIds.noPunchOutBackground));
            holder.punchInLabel.setVisibility(View.VISIBLE);
            holder.punchInLabel.setText(attendance.getPunchInTime());
            holder.punchOutLabel.setVisibility(View.VISIBLE);
            // A missing punch-out is shown as the literal N/A instead of a time.
            holder.punchOutLabel.setText("N/A");

            // The first four types share this subtype handling. HALF_DAY_LEAVE shows halfDayLabel
            // with unpaid or paid wording chosen by isUnpaidLeave. NON_WORKING_DAY and
            // PUBLIC_HOLIDAY subtypes both turn the day number bold in the non-working-day color.
            // A null subtype skips all of it.
            if (attendance.getSubType() != null) {
                if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                    holder.halfDayLabel.setVisibility(View.VISIBLE);
                    if (attendance.isUnpaidLeave()) {
                        holder.halfDayLabel.setText(context.getString(StringIds.unpaidHalfDayLeave));
                    } else {
                        holder.halfDayLabel.setText(context.getString(StringIds.halfDayLeave));
                    }
                } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                    holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.nonWorkingDayText));
                    holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                    holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.nonWorkingDayText));
                    holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        } else if (attendance.getType().equalsIgnoreCase(AttendanceType.PRESENT_DAY.getValue())) {
            // Handle present day scenario
            holder.dayCard.setCardBackgroundColor(
                    ContextCompat.getColor(context, ColorIds.presentDayBackground));
            holder.punchInLabel.setVisibility(View.VISIBLE);
            holder.punchInLabel.setText(attendance.getPunchInTime());
            holder.punchOutLabel.setVisibility(View.VISIBLE);
            holder.punchOutLabel.setText(attendance.getPunchOutTime());

            if (attendance.getSubType() != null) {
                if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                    holder.halfDayLabel.setVisibility(View.VISIBLE);
                    if (attendance.isUnpaidLeave()) {
                        holder.halfDayLabel.setText(context.getString(StringIds.unpaidHalfDayLeave));
                    } else {
                        holder.halfDayLabel.setText(context.getString(StringIds.halfDayLeave));
                    }
                } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                    holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.nonWorkingDayText));
                    holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                    holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.nonWorkingDayText));
                    holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        } else if (attendance.getType().equalsIgnoreCase(AttendanceType.HALF_DAY.getValue())) {
            // Handle half day scenario
            holder.dayCard.setCardBackgroundColor(
                    ContextCompat.getColor(context, ColorIds.halfDayBackground));
            holder.punchInLabel.setVisibility(View.VISIBLE);
            holder.punchInLabel.setText(attendance.getPunchInTime());
            holder.punchOutLabel.setVisibility(View.VISIBLE);
            holder.punchOutLabel.setText(attendance.getPunchOutTime());

            if (attendance.getSubType() != null) {
                if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                    holder.halfDayLabel.setVisibility(View.VISIBLE);
                    if (attendance.isUnpaidLeave()) {
                        holder.halfDayLabel.setText(context.getString(StringIds.unpaidHalfDayLeave));
                    } else {
                        holder.halfDayLabel.setText(context.getString(StringIds.halfDayLeave));
                    }
                } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                    holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.nonWorkingDayText));
                    holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                    holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.nonWorkingDayText));
                    holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        } else if (attendance.getType().equalsIgnoreCase(AttendanceType.PRESENT_BUT_ABSENT.getValue())) {
            // Handle present but absent scenario
            holder.dayCard.setCardBackgroundColor(
                    ContextCompat.getColor(context, ColorIds.presentButAbsentBackground));
            holder.punchInLabel.setVisibility(View.VISIBLE);
            holder.punchInLabel.setText(attendance.getPunchInTime());
            holder.punchOutLabel.setVisibility(View.VISIBLE);
            holder.punchOutLabel.setText(attendance.getPunchOutTime());

            if (attendance.getSubType() != null) {
                if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                    holder.halfDayLabel.setVisibility(View.VISIBLE);
                    if (attendance.isUnpaidLeave()) {
                        holder.halfDayLabel.setText(context.getString(StringIds.unpaidHalfDayLeave));
                    } else {
                        holder.halfDayLabel.setText(context.getString(StringIds.halfDayLeave));
                    }
                } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                    holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.nonWorkingDayText));
                    holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                    holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.nonWorkingDayText));
                    holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        } else if (attendance.getType().equalsIgnoreCase(AttendanceType.ABSENT_DAY.getValue())) {
            // Handle absent day scenario
            holder.dayCard.setCardBackgroundColor(
                    ContextCompat.getColor(context, ColorIds.absentDayBackground));
            // An absent day has no punch times, so both labels read N/A. Of the subtypes, only
            // HALF_DAY_LEAVE is handled for this type.
            holder.punchInLabel.setVisibility(View.VISIBLE);
            holder.punchInLabel.setText("N/A");
            holder.punchOutLabel.setVisibility(View.VISIBLE);
            holder.punchOutLabel.setText("N/A");

            if (attendance.getSubType() != null) {
                if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                    holder.halfDayLabel.setVisibility(View.VISIBLE);
                    if (attendance.isUnpaidLeave()) {
                        holder.halfDayLabel.setText(context.getString(StringIds.unpaidHalfDayLeave));
                    } else {
                        holder.halfDayLabel.setText(context.getString(StringIds.halfDayLeave));
                    }
                }
            }
        } else if (attendance.getType().equalsIgnoreCase(AttendanceType.LEAVE_DAY.getValue())) {
            // Handle leave day scenario
            if (AttendanceSubType.FULL_DAY_LEAVE.getValue().equals(attendance.getSubType())) {
                // Reached only when the subtype equals FULL_DAY_LEAVE exactly. The check is
                // case-sensitive, and it is null-safe because the constant is on the left. Other
                // LEAVE_DAY subtypes get no styling and keep the white card set by bindCellState.
                holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.leaveDayText));
                holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                holder.punchInLabel.setVisibility(View.VISIBLE);
                holder.punchInLabel.setTextColor(ContextCompat.getColor(context, ColorIds.leaveDayText));
                holder.punchInLabel.setTypeface(Typeface.DEFAULT_BOLD);

                // The wording comes from the half-day counts. With none of either, isUnpaidLeave
                // decides. Two unpaid halves or two normal halves read as a full unpaid or a full
                // paid day. One of each puts the unpaid half in punchInLabel and the paid half in
                // halfDayLabel. Any other mix, such as 1 unpaid and 0 normal, matches nothing and
                // leaves punchInLabel with the empty text set above.
                if (attendance.getNoOfUnpaidHalfDayLeaves() == 0 && attendance.getNoOfNormalHalfDayLeaves() == 0) {
                    if (attendance.isUnpaidLeave()) {
                        holder.punchInLabel.setText(context.getString(StringIds.unpaidFullDayLeave));
                    } else {
                        holder.punchInLabel.setText(context.getString(StringIds.fullDayLeave));
                    }
                } else if (attendance.getNoOfUnpaidHalfDayLeaves() == 2) {
                    holder.punchInLabel.setText(context.getString(StringIds.unpaidFullDayLeave));
                } else if (attendance.getNoOfNormalHalfDayLeaves() == 2) {
                    holder.punchInLabel.setText(context.getString(StringIds.fullDayLeave));
                } else if (attendance.getNoOfUnpaidHalfDayLeaves() == 1 && attendance.getNoOfNormalHalfDayLeaves() == 1) {
                    holder.punchInLabel.setText(context.getString(StringIds.unpaidHalfDayLeave));
                    holder.halfDayLabel.setVisibility(View.VISIBLE);
                    holder.halfDayLabel.setText(context.getString(StringIds.halfDayLeave));
                }
            }
        } else if (attendance.getType().equalsIgnoreCase(AttendanceType.PUBLIC_HOLIDAY.getValue())) {
            // Handle public holiday scenario
            holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.publicHolidayText));
            holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
            holder.punchInLabel.setVisibility(View.VISIBLE);
            // The holiday's description, not a time, goes into the punch-in label, shown bold in
            // the holiday color to match the day number.
            holder.punchInLabel.setText(attendance.getDescription());
            holder.punchInLabel.setTextColor(ContextCompat.getColor(context, ColorIds.publicHolidayText));
            holder.punchInLabel.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (attendance.getType().equalsIgnoreCase(AttendanceType.NON_WORKING_DAY.getValue())) {
            // Handle non-working day scenario
            holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.nonWorkingDayText));
            holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
            holder.punchInLabel.setVisibility(View.VISIBLE);
            // Non-working days show a fixed label in the punch-in slot, and can still carry a
            // HALF_DAY_LEAVE subtype that adds the half-day label.
            holder.punchInLabel.setText("Non-Working");
            holder.punchInLabel.setTextColor(ContextCompat.getColor(context, ColorIds.nonWorkingDayText));
            holder.punchInLabel.setTypeface(Typeface.DEFAULT_BOLD);
            if (attendance.getSubType() != null) {
                if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                    holder.halfDayLabel.setVisibility(View.VISIBLE);
                    if (attendance.isUnpaidLeave()) {
                        holder.halfDayLabel.setText(context.getString(StringIds.unpaidHalfDayLeave));
                    } else {
                        holder.halfDayLabel.setText(context.getString(StringIds.halfDayLeave));
                    }
                }
            }
        }
    }

    /**
     * Method for binding the day number to the UI elements of a given ViewHolder based on the provided position.
     *
     * @param position The position of the day in the grid.
     */
    private void bindDayNumber(int position) {
        // Positions up to 6 + headerOffset are the weekday headers plus the blank padding before
        // day 1, and they get the bold header color. Later positions get the plain day color. With
        // headerOffset 3, positions 0 to 9 take header styling.
        if (position <= (headerCount - firstDayOffset) + CalendarState.headerOffset) {
            // Header and blank cells
            holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.weekdayHeaderText));
            Log.d("NO_CLICK_POSITION", String.valueOf(position));
            holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.dayDefaultText));
            holder.dayNumber.setTypeface(Typeface.DEFAULT);
        }

        // Positions 0 to 6 label the columns Sunday through Saturday. All other positions fall to
        // the default branch, which clears todayMarker so a recycled cell never keeps it.
        switch (position) {
            case 0:
                holder.dayNumber.setText(context.getResources().getString(StringIds.sunday));
                break;
            case 1:
                holder.dayNumber.setText(context.getResources().getString(StringIds.monday));
                break;
            case 2:
                holder.dayNumber.setText(context.getResources().getString(StringIds.tuesday));
                break;
            case 3:
                holder.dayNumber.setText(context.getResources().getString(StringIds.wednesday));
                break;
            case 4:
                holder.dayNumber.setText(context.getResources().getString(StringIds.thursday));
                break;
            case 5:
                holder.dayNumber.setText(context.getResources().getString(StringIds.friday));
                break;
            case 6:
                holder.dayNumber.setText(context.getResources().getString(StringIds.saturday));
                break;
            default:
                // Display day number or handle blank day
                Log.d("CURRENT_POSITION", String.valueOf(position));
                // Today Indicator
                holder.todayMarker.setVisibility(View.GONE);

                // Positions 7 through 6 + headerOffset are padding before day 1 and get no text.
                // With headerOffset 0 there is no padding, and position 7 is day 1.
                if (position < (headerCount+CalendarState.headerOffset)) {
                    Log.d("BLANK_POSITION", "This is a blank day");
                    holder.dayNumber.setText("");
                    holder.dayNumber.setTypeface(Typeface.DEFAULT);
                } else {
                    // Display the day number
                    holder.dayNumber.setText(String.valueOf((position - (headerCount - firstDayOffset) - CalendarState.headerOffset)));

                    // The number shown is position - 6 - headerOffset; with headerOffset 3,
                    // position 10 shows 1 and position 40 shows 31. A selectedDay of -1 means no
                    // selection. Otherwise the cell whose number equals selectedDay shows white
                    // text over the visible todayMarker.
                    if (CalendarState.selectedDay != -1) {
                        // Highlight the selected day
                        if (position == (headerCount - firstDayOffset) + CalendarState.headerOffset + CalendarState.selectedDay) {
                            holder.dayNumber.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                            holder.todayMarker.setVisibility(View.VISIBLE);
                        } else {
                            holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.dayNumberText));
                        }
                    } else {
                        // No day selected
                        holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.dayNumberText));
                    }
                }
                break;
        }
    }

    /**
     * Method for binding the appropriate cell state (visibility, text color, etc.) to the UI elements of a given ViewHolder based on the provided position.
     *
     * @param position The position of the day in the grid.
     */
    private void bindCellState(int position) {
        // Reset the visibility of the half-day label and day cards.
        switch (position) {
            // The seven header cells use GONE, so the card and half-day label take no space.
            // Padding and day cells use INVISIBLE, so the card area keeps its size while empty.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Header cells have no half-day label or day card
                holder.halfDayLabel.setVisibility(View.GONE);
                holder.dayCard.setVisibility(View.GONE);
                break;
            default:
                // Every non-header cell starts with its card and labels hidden. The loop below
                // reveals the card only for days that have a record, so a recycled view never
                // keeps a previous day's card.
                holder.halfDayLabel.setVisibility(View.INVISIBLE);
                holder.halfDayLabel.setTypeface(Typeface.DEFAULT_BOLD);
                holder.dayCard.setVisibility(View.INVISIBLE);
                holder.punchInLabel.setVisibility(View.INVISIBLE);
                holder.punchOutLabel.setVisibility(View.INVISIBLE);

                // "headerCount - firstDayOffset" is used instead of just "headerCount"
                // to align the day transactions to the correct grid position "day wise"
                if (CalendarState.headerOffset != -1) {
                    // Set a day card for each transaction day
                    if (((PersonProfileFragment) fragment).attendanceList != null &&
                            !((PersonProfileFragment) fragment).attendanceList.isEmpty()) {

                        // Reached only when headerOffset is set and attendanceList is non-empty;
                        // otherwise every day cell stays hidden. Day cells, those after 6 +
                        // headerOffset, scan the whole list and match a record when position ==
                        // day + 6 + headerOffset. If two records share a day, the later match
                        // resets the card and binds it again.
                        if (position > (headerCount - firstDayOffset) + CalendarState.headerOffset) {
                            int transactionsCount = ((PersonProfileFragment) fragment).attendanceList.size();
                            for (int i = 0; i < transactionsCount; i++) {
                                AttendanceModel attendance = ((PersonProfileFragment) fragment)
                                        .attendanceList.get(i);

                                if (position == (attendance.getDay() +
                                        (headerCount - firstDayOffset) + CalendarState.headerOffset)) {

                                    // Show the day card
                                    holder.halfDayLabel.setVisibility(View.INVISIBLE);
                                    holder.dayCard.setVisibility(View.VISIBLE);

                                    // Reset the day card and its labels
                                    holder.dayCard.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
                                    // The card is reset to a white background with hidden,
                                    // white-text punch labels before binding. bindDayDetails
                                    // colors only what its matched type needs, and a recycled cell
                                    // would otherwise keep the last day's colors.
                                    holder.punchInLabel.setVisibility(View.INVISIBLE);
                                    holder.punchInLabel.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                                    holder.punchOutLabel.setVisibility(View.INVISIBLE);
                                    holder.punchOutLabel.setTextColor(ContextCompat.getColor(context, android.R.color.white));

                                    // Adjust the label font:
                                    holder.dayNumber.setTypeface(Typeface.DEFAULT);

                                    //  Highlight the selected day
                                    if (position == (CalendarState.selectedDay + (headerCount - firstDayOffset) + CalendarState.headerOffset)) {
                                        // The selected day's number is white to stand out on the
                                        // todayMarker shown by bindDayNumber. bindDayDetails can
                                        // still recolor it for leave, holiday and non-working
                                        // types.
                                        holder.dayNumber.setTextColor(ContextCompat.getColor(context, android.R.color.white));

                                        if (attendance.isTransactionAdded()) {
                                            bindDayDetails(attendance, holder);
                                        }
                                    } else {
                                        // Add the appropriate color or transactions to all days:
                                        if (attendance.isTransactionAdded()) {
                                            // A record whose transaction is not added leaves the
                                            // white card empty and only tints the day number with
                                            // the no-transaction color.
                                            bindDayDetails(attendance, holder);
                                        } else {
                                            // Plain label color for days without transactions
                                            holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.noTransactionDayText));
                                        }
                                    }
                                }
                            }
                        } else {
                            // Hide the half-day label and the day cards
                            holder.halfDayLabel.setVisibility(View.INVISIBLE);
                            // Padding cells before day 1 never show a card, even when attendance
                            // data is present.
                            holder.dayCard.setVisibility(View.INVISIBLE);
                            holder.punchInLabel.setVisibility(View.INVISIBLE);
                            holder.punchOutLabel.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Method to get the total number of items (dates) in the calendar grid.
     *
     * @return Total number of items.
     */
    @Override
    public int getCount() {
        // A headerOffset or footerCount of -1 means the month layout is not set yet, and only the
        // seven weekday headers are shown. Otherwise the count is 7 + headerOffset + footerCount;
        // for example 7 + 3 + 31 = 41 cells, the last at position 40 showing day 31.
        if (CalendarState.headerOffset != -1 && CalendarState.footerCount != -1) {
            Log.d("GRID_COUNT", String.valueOf(headerCount + CalendarState.headerOffset + CalendarState.footerCount));
            return headerCount + CalendarState.headerOffset + CalendarState.footerCount;
        }
        return headerCount;
    }

    /**
     * No item object is supplied for any position. Cell content is derived from the position,
     * CalendarState and the fragment's attendance list.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    /**
     * Every position reports id 0, so ids cannot tell cells apart.
     */
    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Method to get or create a view for the calendar grid item at the specified position.
     *
     * @param position The position of the item in the grid.
     * @param convertView The old view to be reused, if possible.
     * @param parent The parent view that this view will eventually be attached to.
     * @return The view for the item at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new cell is inflated only when the GridView offers no recycled view. Either way, the
        // static holder points at this cell's views before the bind methods run.
        if (convertView == null)
        {
            // Get a reference to the LayoutInflater
            final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the calendar day layout
            convertView = li.inflate(LayoutIds.calendarDayLayout, parent, false);

            // Create a ViewHolder and store references to the child views
            holder = new ViewHolder();
            if(convertView != null)
            {
                holder.gracePeriodIndicator = convertView.findViewById(ViewIds.gracePeriodIndicator);
                holder.checkedIndicator = convertView.findViewById(ViewIds.checkedIndicator);
                holder.todayMarker = convertView.findViewById(ViewIds.todayMarker);
                holder.dayNumber = convertView.findViewById(ViewIds.dayNumber);
                holder.halfDayLabel = convertView.findViewById(ViewIds.halfDayLabel);
                holder.dayCard = convertView.findViewById(ViewIds.cardView);
                holder.punchInLabel = convertView.findViewById(ViewIds.punchInLabel);
                holder.punchOutLabel = convertView.findViewById(ViewIds.punchOutLabel);
                holder.typeLabel = convertView.findViewById(ViewIds.typeLabel);

                // Cache the holder on the view
                convertView.setTag(holder);
            }
        }
        else {
            // A recycled view carries the holder stored at inflation, so each view runs
            // findViewById only once.
            holder = (ViewHolder) convertView.getTag();
        }

        // typeLabel is hidden on every bind, whatever text bindDayDetails gives it.
        holder.typeLabel.setVisibility(View.GONE);

        // Show the checked indicator for checked items:
        if (holder.checkedIndicator != null) {
            // parent is cast to GridView, so this adapter works only inside a GridView. Checked
            // state comes from that GridView's choice mode.
            Log.d("ITEM_CHECKED_POSITION", String.valueOf(((GridView) parent).isItemChecked(position)));
            if (((GridView) parent).isItemChecked(position)) {
                Animation animation = AnimationUtils.
                        loadAnimation(context, AnimIds.checkedItemAnimation);
                            /*
                                1. Set the checked indicator view visible
                                2. Animate the checked view
                            */
                holder.checkedIndicator.setVisibility(View.VISIBLE);
                // The animation is null-checked before it starts, and it restarts on every bind of
                // a checked cell, including rebinds after scrolling.
                if (animation != null) {
                    holder.checkedIndicator.startAnimation(animation);
                }
            }
            else {
                // Set the checked indicator view invisible
                holder.checkedIndicator.setVisibility(View.INVISIBLE);
            }
        }

        // Configure day number
        if(holder.dayNumber != null)
        {
            // bindDayNumber runs before bindCellState so the card styling can override the colors
            // and typefaces set for the number. If dayNumber is missing from the layout, only the
            // card logic runs.
            bindDayNumber(position);
        }

        // Configure day details
        bindCellState(position);

        return convertView;
    }

    /**
     * Caches the child views of one inflated cell and is stored as that view's tag. getView
     * null-checks only checkedIndicator and dayNumber; the other views are used without checks.
     */
    private static class ViewHolder
    {
        View gracePeriodIndicator;
        ImageView checkedIndicator;
        ImageView todayMarker;
        TextView dayNumber;
        TextView halfDayLabel;
        TextView punchInLabel;
        TextView punchOutLabel;
        TextView typeLabel;
        CardView dayCard;
    }

}
