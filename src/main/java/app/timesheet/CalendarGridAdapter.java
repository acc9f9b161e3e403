package app.timesheet;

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

import androidx.core.content.ContextCompat;

import app.res.AttrIds;
import app.res.ColorIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.PerMonthTimeSheetEntryDaysModel;
import in.belralia.usertimeslotgeofenceattendance.timesheets.CalenderActivity;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

// Adapter specific responsible for showing day number, below the day number daily filled hours count on each date, check mark, current date.
public class CalendarGridAdapter extends BaseAdapter {
    private static class DayViewHolder {
        TextView dayNumber;
        TextView hoursText;
        ImageView checkMark;
        ImageView todayMarker;
    }
    /**
     * Static and shared by every instance. getView sets it before each bind call, so the bind
     * methods must run only inside getView on the UI thread.
     */
    private static DayViewHolder holder;
    private Context context;
    int columnCount = 7;
    int firstDayColumn = 1;

    public CalendarGridAdapter(Context context) {
        this.context = context;
    }

    private void bindDayCell(int position) {
        // Header row and leading blank cells get the inactive color
        if(position <= (columnCount - firstDayColumn)+CalendarHelper.firstDayOffset){
            holder.dayNumber.setTextColor(context.getResources().getColor(ColorIds.inactiveDay));
            Log.d("NO_CLICK_POSITION", String.valueOf(position));
        }else{
            holder.dayNumber.setTextColor(context.getResources().getColor(ColorIds.activeDay));
        }
        // The first row holds the weekday names, the rest the day numbers
        switch (position) {
            case 0:
                holder.dayNumber.setText(context.getResources().getString(ResourceIds.sunday));
                holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 1:
                holder.dayNumber.setText(context.getResources().getString(ResourceIds.monday));
                holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 2:
                holder.dayNumber.setText(context.getResources().getString(ResourceIds.tuesday));
                holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 3:
                holder.dayNumber.setText(context.getResources().getString(ResourceIds.wednesday));
                holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                break;

            case 4:
                holder.dayNumber.setText(context.getResources().getString(ResourceIds.thursday));
                holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 5:
                holder.dayNumber.setText(context.getResources().getString(ResourceIds.friday));
                holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 6:
                holder.dayNumber.setText(context.getResources().getString(ResourceIds.saturday));
                holder.dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            // Day cells
            default:
                holder.dayNumber.setTypeface(Typeface.DEFAULT);
                holder.todayMarker.setVisibility(View.GONE);

                // Positions from 7 up to 7 + firstDayOffset − 1 are leading blanks. With an offset
                // of 3, cells 7, 8 and 9 stay empty.
                if(position < (columnCount)+CalendarHelper.firstDayOffset) {
                    Log.d("BLANK_POSITION", "This is a blank day");
                    holder.dayNumber.setText("");
                } else {
                    /* Setting the day number */
                    holder.dayNumber.setText(String.valueOf(position - (columnCount - firstDayColumn)-CalendarHelper.firstDayOffset));
                    // A highlighted day is set
                    if (CalendarHelper.selectedDay != -1) {
                        // This is the inverse of the day-number formula. With an offset of 3, a
                        // highlighted day of 15 lands at position 24.
                        int storePosition = ((columnCount - firstDayColumn)+CalendarHelper.firstDayOffset) + CalendarHelper.selectedDay; // Grid position of the highlighted day
                        // Non-admin users see the highlighted day in white with its marker
                        if(position == storePosition && !AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                            holder.dayNumber.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                            holder.todayMarker.setVisibility(View.VISIBLE);
                        } else {
                            holder.dayNumber.setTextColor(context.getResources().getColor(ColorIds.dayText));
                        }
                    } else {
                        holder.dayNumber.setTextColor(context.getResources().getColor(ColorIds.dayText));
                    }
                }
                break;
        }
    }

    // Show the Daily Filled Hours on each filled date in the Calendar
    private void bindHoursCell(int position) {
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                holder.hoursText.setVisibility(View.GONE);
                holder.hoursText.setText("");
                break;
            // Day cells
            default:
                // INVISIBLE rather than GONE keeps the space below the date, so day cells stay the
                // same height whether or not hours are shown.
                holder.hoursText.setVisibility(View.INVISIBLE);
                holder.hoursText.setText("");
                // Only when the month layout is known
                if(CalendarHelper.firstDayOffset != -1) {
                    // Only when daily entries are loaded
                    if(((CalenderActivity) context).dailyEntries != null && ((CalenderActivity) context).dailyEntries.size() > 0) {
                        int blankDayPastPosition = ((columnCount - firstDayColumn)+CalendarHelper.firstDayOffset); // Grid position just before the 1st day of the month
                        // Only cells after the leading blanks can hold a day
                        if(position > blankDayPastPosition) {
                            int countVar = ((CalenderActivity) context).dailyEntries.size();
                            int getTimeSheetDay;
                            // Every entry is scanned for every cell. If more than one entry has
                            // the same day, the last one wins, because later matches overwrite
                            // earlier ones.
                            for (int a = 0; a < countVar; a++) {
                                PerMonthTimeSheetEntryDaysModel perTimeEntryModel = (PerMonthTimeSheetEntryDaysModel) ((CalenderActivity) context).dailyEntries.get(a);
                                getTimeSheetDay = perTimeEntryModel.getDay(); // Day of the month of this entry
                                int savedPosition = getTimeSheetDay + blankDayPastPosition; // Converting the entry's day to the calendar's grid position
                                Log.d("POSITION", String.valueOf(position));
                                Log.d("SAVED_POSITION", String.valueOf(savedPosition));
                                if (position == savedPosition) {
                                    holder.hoursText.setVisibility(View.INVISIBLE);
                                    holder.hoursText.setText("");
                                    // This recolors the highlighted day after bindDayCell, so it
                                    // overrides the color set there. Admins get the normal day
                                    // color here too.
                                    if (position == CalendarHelper.selectedDay + blankDayPastPosition) {
                                        // Text color of the highlighted day
                                        if(AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                                            holder.dayNumber.setTextColor(ContextCompat.getColor(context, ColorIds.dayText));
                                        } else {
                                            holder.dayNumber.setTextColor(context.getResources().getColor(android.R.color.white));
                                        }
                                        // Show that day's filled hours below the date only if its timesheet is filled
                                        if(perTimeEntryModel.isTimeSheetFilled()) {
                                            holder.hoursText.setText(perTimeEntryModel.getTotalDailyFilledHours());
                                            holder.hoursText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // Show the filled hours only if the timesheet of that day is filled
                                        if (perTimeEntryModel.isTimeSheetFilled()) {
                                            holder.dayNumber.setTextColor(context.getResources().getColor(ColorIds.dayText));
                                            holder.hoursText.setText(perTimeEntryModel.getTotalDailyFilledHours());
                                            holder.hoursText.setVisibility(View.VISIBLE);
                                        } else {
                                            holder.dayNumber.setTextColor(context.getResources().getColor(ColorIds.dayText));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
    // Setting Calendar Grid's count here
    @Override
    public int getCount() {
        // Count = 7 header cells + leading blanks + days. For example, 7 + 3 + 31 = 41. Until both
        // values are known, only the weekday header row is shown.
        if (CalendarHelper.firstDayOffset != -1 && CalendarHelper.daysInMonth != -1) {
            int totalDays = 0;
            totalDays = (columnCount + CalendarHelper.firstDayOffset)+CalendarHelper.daysInMonth;
            Log.d("GRID_COUNT", String.valueOf(totalDays));
            return  totalDays;
        } else {
            return columnCount;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // Create a new view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(StringIds.calendarDayCell, parent, false);
            holder = new DayViewHolder();
            if (convertView != null) {
                holder.checkMark = convertView.findViewById(ViewIds.checkMark);
                holder.todayMarker = convertView.findViewById(ViewIds.todayMarker);
                holder.dayNumber = convertView.findViewById(ViewIds.dayNumber);
                holder.hoursText = convertView.findViewById(ViewIds.filledHours);
                convertView.setTag(holder);
            }
        } else {
            holder = (DayViewHolder) convertView.getTag();
        }

        // The check mark shows for cells the GridView marks as checked, for non-admin users only.
        // The fade-in runs again every time the cell is rebound.
        if (holder.checkMark != null) {
            if (((GridView) parent).isItemChecked(position) && !AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(context, AttrIds.fadeIn);
                holder.checkMark.setVisibility(View.VISIBLE);
                if (fadeInAnimation != null) {
                    holder.checkMark.startAnimation(fadeInAnimation);
                }
            } else {
                holder.checkMark.setVisibility(View.INVISIBLE);
            }
        }

        if (holder.dayNumber != null) {
           // dayNumber must be bound before hoursText, because bindHoursCell may override the text
           // color set by bindDayCell.
           bindDayCell(position); // For Binding the Day/Date to each and every Date of the month like Sun, Mon, Tue and rest numeric digits 1,2,3.
        }

        if (holder.hoursText != null) {
            bindHoursCell(position); // BindHoursCell is responsible for showing the daily filled hours below the date
        }
        return convertView;
    }
}
