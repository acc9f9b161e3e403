package encryption;

/**
 * Abstract marker with no members; subclasses are the encryption classes loaded by name.
 */
public abstract class ClassInstance implements Cloneable {
}
