/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes ciphertext
 * around as Base64 text. The string methods turn the secret string into a 16-byte key through
 * toKeyBytes and reuse those same bytes as the initialisation vector. They then hand off to the
 * byte-array methods. Those build a new Cipher on every call, so calls share no state beyond the
 * three constant strings.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Declared abstract with only static members, so it is used through the class and never
 * instantiated.
 */
public abstract class AesCipher {

    private static String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static String ALGORITHM = "AES";
    private static String CHARSET = "UTF-8";

    public static String decrypt(String in, String s) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Base64.DEFAULT on decode accepts the line breaks that encrypt's DEFAULT encoding
        // inserts, so the output of encrypt can be fed straight back in.
        byte[] in2 = Base64.decode(in, Base64.DEFAULT);
        byte[] k = toKeyBytes(s);
        // The IV is the same 16-byte array as the key; CBC requires exactly 16 IV bytes, and
        // toKeyBytes always returns that length.
        byte[] iv = k;
        // A wrong key or altered ciphertext normally fails padding removal in doFinal and throws
        // BadPaddingException, not a garbled string.
        return new String(decryptBytes(in2, k, iv), CHARSET);
    }

    public static byte[] decryptBytes(byte[] in, byte[] k, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws
        // InvalidKeyException or InvalidAlgorithmParameterException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, ALGORITHM), new IvParameterSpec(iv));
        return cipher.doFinal(in);
    }

    public static String encrypt(String in, String s) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] in2 = in.getBytes(CHARSET);
        byte[] k = toKeyBytes(s);
        byte[] iv = k;
        // Base64.DEFAULT wraps the output with newlines, so callers comparing or transmitting the
        // text see those line breaks.
        return Base64.encodeToString(encryptBytes(in2, k, iv), Base64.DEFAULT);
    }

    public static byte[] encryptBytes(byte[] in, byte[] k, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, ALGORITHM), new IvParameterSpec(iv));
        return cipher.doFinal(in);
    }

    // Key is the UTF-8 bytes of the string, truncated or zero-padded to 16 bytes
    private static byte[] toKeyBytes(String s) throws UnsupportedEncodingException {
        String str = s;
        // Example: "abc" gives 3 bytes followed by 13 zero bytes, and a 20-byte string keeps its
        // first 16 bytes. Truncation may cut a multi-byte UTF-8 character in half. A null s throws
        // NullPointerException at getBytes.
        byte[] ret = new byte[16];
        byte[] skb = str.getBytes(CHARSET);
        System.arraycopy(skb, 0, ret, 0, Math.min(skb.length, 16));
        return ret;
    }
}
