/*
 * Describes one help entry and two display-state flags as a serializable bean. The entry has a
 * title, subtitle, description, audience, attachment type, a method name and a sort position.
 * Fields use capitalized names, and the accessors map onto them by hand: for instance, isExpanded
 * and setExpanded read and write IsExpanded.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

public class HelpModel implements Serializable
{
    private String FirebaseKey;
    private String Title;
    private String SubTitle;
    private String Description;
    private String DisplayFor;
    private String AttachmentType;
    private String MethodName;
    private int Sequence;
    /**
     * A new entry starts visible and collapsed; Sequence starts at 0, so every entry whose
     * Sequence was never set shares the value 0.
     */
    private boolean Visibility=true;
    private boolean IsExpanded=false;

    public String getAttachmentType() {
        return AttachmentType;
    }

    public String getDescription() {
        return Description;
    }

    public String getDisplayFor() {
        return DisplayFor;
    }

    public String getFirebaseKey() {
        return FirebaseKey;
    }

    public String getMethodName() {
        return MethodName;
    }

    public int getSequence() {
        return Sequence;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public String getTitle() {
        return Title;
    }

    public boolean isExpanded() {
        return IsExpanded;
    }

    public boolean isVisibility() {
        return Visibility;
    }

    public void setAttachmentType(String attachmentType) {
        AttachmentType = attachmentType;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setDisplayFor(String displayFor) {
        DisplayFor = displayFor;
    }

    public void setExpanded(boolean expanded) {
        IsExpanded = expanded;
    }

    public void setFirebaseKey(String firebaseKey) {
        FirebaseKey = firebaseKey;
    }

    public void setMethodName(String methodName) {
        MethodName = methodName;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    /**
     * Stores the title as given, null included, with no trimming or check.
     */
    public void setTitle(String title) {

        Title = title;
    }

    public void setVisibility(boolean visibility) {
        Visibility = visibility;
    }
}
