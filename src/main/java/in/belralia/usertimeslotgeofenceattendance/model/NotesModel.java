/*
 * Stores a note's title, body and date as three independent strings; the date is not parsed here,
 * and the empty constructor leaves all three null until set.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

/**
 * One note: title, text and date.
 */
public class NotesModel implements Serializable {
    private String title;
    private String description;
    private String date;

    public NotesModel() {
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
