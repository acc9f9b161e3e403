package encryption;

/**
 * Abstract marker with no members; subclasses supply key derivation attributes behavior.
 */
public abstract class Attributes implements Cloneable {
}
