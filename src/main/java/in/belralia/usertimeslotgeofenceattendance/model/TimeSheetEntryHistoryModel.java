/*
 * Holds one timesheet entry in a form the calendar day-view library can draw and show in a popup,
 * by implementing that library's IEvent and IPopup interfaces. Each time is kept twice, as the raw
 * string and as a Calendar, and nothing here converts one into the other, so whoever fills the
 * object must set both forms through the setters. The Calendar fields start null and the proof
 * fields start empty, so an entry with no proof attached reads as empty strings rather than null.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import com.framgia.library.calendardayview.data.IEvent;
import com.framgia.library.calendardayview.data.IPopup;

import java.io.Serializable;
import java.util.Calendar;

public class TimeSheetEntryHistoryModel implements IEvent, IPopup, Serializable {
    private String StartDateTime;
    private String EndDateTime;
    /**
     * Date holds the entry's date as text; it is a String field despite its name.
     */
    private String FireBaseId,Description,Date,EntryDateTime;
    private String WorkAreaName;
    private String proofName = "", proofUri = "";
    /**
     * These stay null until the matching setter runs, so callers of the converted getters must
     * handle null.
     */
    private Calendar EntryDateConverted=null;
    private Calendar StartDateTimeConverted=null;
    private Calendar EndDateTimeConverted=null;

    public String getDate() {
        return Date;
    }

    @Override
    public String getDescription() {
        return Description;
    }

    @Override
    public String getEndDateTime() {
        return EndDateTime;
    }

    /**
     * Returns only what setEndDateTimeConverted stored; the value is not derived from
     * getEndDateTime.
     */
    @Override
    public Calendar getEndDateTimeConverted() {
        return EndDateTimeConverted;
    }

    public Calendar getEntryDateConverted() {
        return EntryDateConverted;
    }

    public String getEntryDateTime() {
        return EntryDateTime;
    }

    @Override
    public String getFireBaseId() {
        return FireBaseId;
    }

    public String getProofName() {
        return proofName;
    }

    @Override
    public String getProofUri() {
        return proofUri;
    }

    @Override
    public String getStartDateTime() {
        return StartDateTime;
    }

    @Override
    public Calendar getStartDateTimeConverted() {
        return StartDateTimeConverted;
    }

    @Override
    public String getWorkAreaName() {
        return WorkAreaName;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setEndDateTime(String endDateTime) {
        EndDateTime = endDateTime;
    }

    public void setEndDateTimeConverted(Calendar endDateTimeConverted) {
        EndDateTimeConverted = endDateTimeConverted;
    }

    public void setEntryDateConverted(Calendar entryDateConverted) {
        EntryDateConverted = entryDateConverted;
    }

    public void setEntryDateTime(String entryDateTime) {
        EntryDateTime = entryDateTime;
    }

    public void setFireBaseId(String fireBaseId) {
        FireBaseId = fireBaseId;
    }

    public void setProofName(String proofName) {
        this.proofName = proofName;
    }

    public void setProofUri(String proofUri) {
        this.proofUri = proofUri;
    }

    public void setStartDateTime(String startDateTime) {
        StartDateTime = startDateTime;
    }

    public void setStartDateTimeConverted(Calendar startDateTimeConverted) {
        StartDateTimeConverted = startDateTimeConverted;
    }

    public void setWorkAreaName(String workAreaName) {
        WorkAreaName = workAreaName;
    }
}
