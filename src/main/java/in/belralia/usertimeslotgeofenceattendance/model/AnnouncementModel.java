/*
 * Carries one announcement as plain strings: an id, a title, a description, a link, the branches
 * it targets by name and by code, and its date in two forms. There is no constructor, so every
 * field of a new instance is null until the setters fill it.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

public class AnnouncementModel implements Serializable
{
    /**
     * forBranches and forBranchesCodes are single strings, so callers must encode and split any
     * list of several branches.
     */
    private String firebaseId, title, description, link, forBranches, forBranchesCodes;
    /**
     * Both values are stored as text and never parsed here, so no format is enforced.
     */
    private String date, dateTime;

    public String getDate() {
        return date;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDescription() {
        return description;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public String getForBranches() {
        return forBranches;
    }

    public String getForBranchesCodes() {
        return forBranchesCodes;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public void setForBranches(String forBranches) {
        this.forBranches = forBranches;
    }

    public void setForBranchesCodes(String forBranchesCodes) {
        this.forBranchesCodes = forBranchesCodes;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
