package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * Audience of a help item, stored as its value in the item's displayFor field.
 */
public enum UserRole {
    ADMIN,
    EMPLOYEE,
    /**
     * Renaming a constant changes the stored displayFor text, and old items stop matching.
     */
    BOTH;

    /**
     * The text stored in the records and compared by callers; it is the constant's name.
     */
    public String getValue() {
        return name();
    }
}
