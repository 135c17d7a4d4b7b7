/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding. The byte helpers derive the IV
 * and key from one fixed passphrase on every call, so encryptBytes and decryptBytes always use the
 * same pair and undo each other. The string forms add UTF-8 and Base64 around them. encrypt and
 * decrypt catch every exception and return an empty string instead. VpnPref uses these two for the
 * connected-server record.
 */
package app.vpn.secure;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptor {

    public static byte[] decryptWithKey(byte[] iv, byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec parameterSpec = new IvParameterSpec(iv);
        // AES accepts only 16, 24 or 32 byte keys, and CBC needs a 16 byte IV. Any other length
        // makes init throw.
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, keySpec, parameterSpec);

        // With the wrong key or damaged data, the padding check usually fails here with
        // BadPaddingException.
        return cipher.doFinal(data);
    }

    public static byte[] encryptWithKey(byte[] iv, byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec parameterSpec = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, parameterSpec);

        // The output is the input padded up to the next multiple of 16. For example, 20 bytes
        // become 32, and 16 bytes also become 32, since a full block of padding is added.
        return cipher.doFinal(data);
    }

    // IV is the MD5 of the passphrase, the AES key its SHA-256
    public static byte[] decryptBytes(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update("YOUR_SECRET_KEY".getBytes());
        // MD5 yields 16 bytes, exactly the IV length CBC requires.
        byte[] iv = digest.digest();

        MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
        sha256Digest.update("YOUR_SECRET_KEY".getBytes());
        // SHA-256 yields 32 bytes, so the cipher runs as AES-256.
        byte[] key = sha256Digest.digest();

        return decryptWithKey(iv, key, data);
    }

    /**
     * Derives the same IV and key as decryptBytes, so its output can be decrypted there.
     */
    public static byte[] encryptBytes(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update("YOUR_SECRET_KEY".getBytes());

        byte[] iv = digest.digest();
        MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
        sha256Digest.update("YOUR_SECRET_KEY".getBytes());
        byte[] key = sha256Digest.digest();

        return encryptWithKey(iv, key, data);
    }

    /**
     * Any failure returns an empty string instead of throwing, so callers must treat an empty
     * result as failure.
     */
    public static String encrypt(String inf) {
        try {
            return encryptString(inf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The broad catch also covers malformed Base64, on which Base64.decode throws
     * IllegalArgumentException.
     */
    public static String decrypt(String inf) {
        try {
            return decryptString(inf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String decryptString(String inf) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The steps run in the reverse of encryptString's order: Base64 decode, then AES decrypt,
        // then read the bytes as UTF-8.
        return new String(decryptBytes(Base64.decode(inf.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    public static String encryptString(String inf) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Base64.DEFAULT breaks the output into lines of 76 characters and ends it with a newline,
        // and decoding with DEFAULT accepts those breaks.
        return new String(Base64.encode(encryptBytes(inf.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
