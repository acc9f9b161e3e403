/*
 * Declares an empty abstract cloneable base type with no members of its own.
 */
package encryption;

public abstract class EncryptionHeader implements Cloneable{
}
