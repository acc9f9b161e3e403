package encryption;

/**
 * Abstract marker with no members; subclasses supply key-info behavior.
 */
public abstract class KeyInfo implements Cloneable {
}
