// Stand-in for the framgia CalendarDayView library's IPopup (not served), in the app's modified form: a popup shown over the day view.
package com.framgia.library.calendardayview.data;

import java.util.Calendar;

/**
 * A popup of the day view, placed by its start and end Calendars; the popup listeners hand it back.
 */
public interface IPopup {

    Calendar getStartDateTimeConverted();

    Calendar getEndDateTimeConverted();

    String getDescription();
}
