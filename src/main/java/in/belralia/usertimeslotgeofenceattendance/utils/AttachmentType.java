package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * Kind of content a help item carries; stored by name in the item's attachmentType.
 */
public enum AttachmentType {
    /**
     * Stored by name, so renaming a constant leaves existing items unmatched.
     */
    TEXT,
    YOUTUBE,
    VIEWPAGER
}
