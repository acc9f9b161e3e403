package notification;

/**
 * Text of the next local notification. Callers fill these fields and then call
 * NotificationHelper.show, which reads them.
 */
public abstract class PendingNotification {
    /**
     * Static and never reset by show, so channelName and type carry over to the next notification
     * unless the caller sets them.
     */
    public static String title;
    public static String message;
    /** Name of the notification channel; the title is used when this is not set. */
    public static String channelName;
    /** Kind of notification (for example "SUBSCRIPTION"); also keeps each kind on its own channel. */
    public static String type;
}
