package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * Kind of place a map marker stands for; the marker's tag holds the name (toString).
 */
public enum LocationKind {
    /**
     * Renaming a constant changes the tag text that markers carry.
     */
    CURRENT_LOCATION,
    SELECTED_LOCATION,
    EXTRA_LOCATIONS
}
