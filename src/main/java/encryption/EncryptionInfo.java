/*
 * Holds the version numbers and flag bits copied from an EncryptionSettings object and exposes
 * them through getters. The constructor copies the version and flags from the settings, then asks
 * instantiateClass to load the class named in settings.className through the thread's context
 * class loader. Any Exception raised while loading is wrapped in an EncryptedDocumentException.
 * The four static BitField constants are single-bit masks tested against the stored flags.
 */
package encryption;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.util.BitField;
import org.apache.poi.util.BitFieldFactory;

/**
 * Holds the crypto meta data of the document.
 *
 */
public class EncryptionInfo implements Cloneable {
	/**
	 * Single-bit masks 0x04, 0x08, 0x10 and 0x20; for flags 36 (0x24), only flagCryptoApi and
	 * flagAes are set.
	 */
	public static final BitField flagCryptoApi = BitFieldFactory.getInstance(4);
	public static final BitField flagDocProps = BitFieldFactory.getInstance(8);
	public static final BitField flagExternal = BitFieldFactory.getInstance(16);
	public static final BitField flagAes = BitFieldFactory.getInstance(32);
    private final int versionMajor;
    private final int versionMinor;
    private final int flags;
    private final EncryptionSettings header;

    /**
     * @param settings version informations
     */
    public EncryptionInfo(EncryptionSettings settings) {
    	// Passes null and -1 for the remaining arguments, which the six-argument constructor does
    	// not read.
    	this(settings, null, null, -1, -1, null);
    }
    
    /**
     * settings must be non-null: its fields are read before the try block, so a null argument
     * throws NullPointerException unwrapped.
     */
    public EncryptionInfo(EncryptionSettings settings, EncryptionOptions options, KeyInfo keyinfo, int validationMethod, int keyLength, Attributes kdfParams)
    {
		header = settings;
		versionMajor = settings.versionMajor;
		versionMinor = settings.versionMinor;
		flags = settings.flags;
		try
		{
		    instantiateClass(settings);
		}
		catch (Exception e)
		{
			// Only Exceptions are wrapped here; a Throwable that is not an Exception, such as an
			// Error, passes through unchanged.
			throw new EncryptedDocumentException(e);
		}
    }
    
    /**
     * Loads and instantiates settings.className through the current thread's context class loader;
     * a missing class or a failing constructor is rethrown as is through rethrowUnchecked.
     */
    protected static ClassInstance instantiateClass(EncryptionSettings settings) {
        try {
            ClassInstance instance = (ClassInstance) Thread.currentThread().getContextClassLoader().loadClass(settings.className).newInstance();
            return null;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }
    
    @Override
    public EncryptionInfo clone() {
        try {
            // Object.clone copies the field values, so the copy shares the same settings object as
            // the original.
            EncryptionInfo other = (EncryptionInfo) super.clone();
            return other;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * @return always null
     */
    public EncryptionVerifier getVerifier() {
    	return null;
    }

    /**
     * @return the encryption flags
     */
    public int getFlags() {
    	return flags;
    }

    /**
     * @return the encryption header
     */
    public EncryptionSettings getHeader() {
    	return header;
    }

    /**
     * @return always null
     */
    public Encryptor getEncryptor() {
    	return null;
    }

    /**
     * @return always null
     */
    public Decryptor getDecryptor() {
    	return null;
    }

    /**
     * @return always null
     */
    public EncryptionHeader getEncryptionHeader() {
    	return null;
    }

    /**
     * @return the major version
     */
    public int getVersionMajor() {
    	return versionMajor;
    }

    /**
     * @return the minor version
     */
    public int getVersionMinor() {
    	return versionMinor;
    }

    /**
     * @return true, if the document properties flag is not set
     */
    public boolean hasNoDocProps() {
        // For flags 8, the bit is set and this returns false; for flags 0, it returns true.
        return !flagDocProps.isSet(getFlags());
    }
    
    /**
     * The cast to the type variable T is erased, so the original Throwable, checked or not, leaves
     * the method unchanged without being declared; the RuntimeException return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
    	throw (T) t;
    }
}
