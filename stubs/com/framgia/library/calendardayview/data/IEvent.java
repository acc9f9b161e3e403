// Stand-in for the framgia CalendarDayView library's IEvent (not served), in the app's modified form: an event drawn in the day view.
package com.framgia.library.calendardayview.data;

import java.util.Calendar;

/**
 * An event of the day view: it is laid out from its start and end Calendars and shows the other
 * values; the view's click listeners hand it back.
 */
public interface IEvent {

    Calendar getStartDateTimeConverted();

    Calendar getEndDateTimeConverted();

    String getStartDateTime();

    String getEndDateTime();

    String getWorkAreaName();

    String getDescription();

    String getProofUri();

    String getFireBaseId();
}
