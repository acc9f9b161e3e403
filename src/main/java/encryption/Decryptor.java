/*
 * Declares an empty abstract cloneable base type with no members of its own.
 */
package encryption;

public abstract class Decryptor implements Cloneable  {
}
