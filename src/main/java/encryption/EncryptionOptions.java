package encryption;

/**
 * Abstract marker with no members; subclasses supply encryption option behavior.
 */
public abstract class EncryptionOptions implements Cloneable {
}
