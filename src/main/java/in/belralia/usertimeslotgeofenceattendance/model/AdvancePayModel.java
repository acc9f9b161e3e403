/*
 * Holds one advance-payment record as mutable fields: the amount paid out and the amount returned,
 * who gave it and who entered it (each as a name plus a key id), when it happened, a free-text
 * note and a storage key. Because it implements Serializable, every field here is part of its Java
 * serialized form. The setters store values as given, without any checks.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

public class AdvancePayModel implements Serializable
{
    /**
     * Starts at -1 rather than 0, so a record whose setter was never called reports -1. The same
     * default applies to returnAmount.
     */
    private double advanceAmount=-1;
    private String advanceGivenByName;
    private String advanceGivenByKeyId;
    private String entryDoneByName;
    private String entryDoneByKeyId;
    /**
     * Defaults to 0 until set. It is kept as a raw long, so any formatting is up to callers.
     */
    private long dateTimeInMillis;
    private String note;
    private double returnAmount=-1;
    private String firebaseKey;


    public double getAdvanceAmount() {
        return advanceAmount;
    }

    public String getAdvanceGivenByKeyId() {
        return advanceGivenByKeyId;
    }

    public String getAdvanceGivenByName() {
        return advanceGivenByName;
    }

    public long getDateTimeInMillis() {
        return dateTimeInMillis;
    }

    public String getEntryDoneByKeyId() {
        return entryDoneByKeyId;
    }

    public String getEntryDoneByName() {
        return entryDoneByName;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public String getNote() {
        return note;
    }

    public double getReturnAmount() {
        return returnAmount;
    }

    public void setAdvanceAmount(double advanceAmount) {
        this.advanceAmount = advanceAmount;
    }

    public void setAdvanceGivenByKeyId(String advanceGivenByKeyId) {
        this.advanceGivenByKeyId = advanceGivenByKeyId;
    }

    public void setAdvanceGivenByName(String advanceGivenByName) {
        this.advanceGivenByName = advanceGivenByName;
    }

    public void setDateTimeInMillis(long dateTimeInMillis) {
        this.dateTimeInMillis = dateTimeInMillis;
    }

    public void setEntryDoneByKeyId(String entryDoneByKeyId) {
        this.entryDoneByKeyId = entryDoneByKeyId;
    }

    public void setEntryDoneByName(String entryDoneByName) {
        this.entryDoneByName = entryDoneByName;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setReturnAmount(double returnAmount) {
        this.returnAmount = returnAmount;
    }
}
