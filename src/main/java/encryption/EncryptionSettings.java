package encryption;

/**
 * Version, flags and the name of the class that implements the encryption, as read from a document's
 * encryption header.
 */
public class EncryptionSettings implements Cloneable {
    /**
     * Plain fields: 0 or null until a reader assigns them.
     */
    public int versionMajor;
    public int versionMinor;
    public int flags;
    public String className;
}
