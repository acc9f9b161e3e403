package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * How a person proves who they are before marking attendance; stored by name (toString).
 * CRAENDITAL is an older misspelling of CREDENTIAL that stored records and preferences may still
 * hold, so callers accept both.
 */
public enum VerificationMode {
    CREDENTIAL,
    /**
     * Removing this makes valueOf throw on records that still hold this name.
     */
    CRAENDITAL,
    QR_CODE,
    FACE_RECOGNITION
}
