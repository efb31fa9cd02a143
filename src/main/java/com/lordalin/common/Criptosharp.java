/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, and carries the ciphertext
 * as Base64. The String overloads convert to and from UTF-8, build a 16-byte key with toKeyBytes,
 * and pass that same array as both key and IV to the byte-array overloads. The byte-array
 * overloads create a fresh Cipher on every call. setToken formats a phone number together with the
 * current local time and sends the result through the String encrypt.
 */
package com.lordalin.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Criptosharp {

    /**
     * Every checked crypto or encoding exception is caught, its stack trace printed and the fixed
     * marker "Forgery_error" returned instead, so callers must compare the result against that
     * value rather than expect an exception.
     */
    public static String setToken(String msisdn) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String tokenFecha = String.format(Locale.getDefault(), "", msisdn, df.format(new Date()));
        try {
            return encrypt(tokenFecha);
        } catch (UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            return "Forgery_error";
        }
    }

    /**
     * Throws IllegalBlockSizeException when the input length is not a multiple of 16.
     * BadPaddingException arises when the padding found after decryption is invalid, which can
     * happen with a different key or IV or with corrupted data.
     */
    public static byte[] decrypt(final byte[] decodedEncryptedData, final byte[] keyAES, final byte[] IVAES)
        throws InvalidAlgorithmParameterException,
        InvalidKeyException,
        NoSuchAlgorithmException,
        BadPaddingException,
        IllegalBlockSizeException,
        NoSuchPaddingException {

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAES, "AES"), new IvParameterSpec(IVAES));
        return cipher.doFinal(decodedEncryptedData);

    }

    /**
     * Output is the input padded up to the next multiple of 16, always adding at least one byte:
     * 20 bytes give 32, and 16 bytes also give 32. The key must be 16, 24 or 32 bytes and the IV
     * 16 bytes, otherwise init throws.
     */
    public static byte[] encrypt(final byte[] plainBuffer, final byte[] keyAES, final byte[] IVAES)
        throws InvalidAlgorithmParameterException,
        InvalidKeyException,
        NoSuchAlgorithmException,
        BadPaddingException,
        IllegalBlockSizeException,
        NoSuchPaddingException {

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAES, "AES"), new IvParameterSpec(IVAES));
        return cipher.doFinal(plainBuffer);

    }

    /**
     * Copies at most the first 16 UTF-8 bytes into a zero-filled 16-byte array: a 5-byte input
     * leaves 11 trailing zeros, and a 20-byte input loses its last 4.
     */
    private static byte[] toKeyBytes(final String stringKey)
        throws UnsupportedEncodingException {
        final byte[] keyBytes = new byte[16];
        final byte[] parameterKeyBytes = stringKey.getBytes("UTF-8");
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));

        return keyBytes;
    }

    public static String encrypt(final String plainText)
        throws UnsupportedEncodingException,
        InvalidAlgorithmParameterException,
        InvalidKeyException,
        NoSuchAlgorithmException,
        BadPaddingException,
        IllegalBlockSizeException,
        NoSuchPaddingException {

        final byte[] toEncryptBytes = plainText.getBytes("UTF-8");
        final byte[] keyBytes = toKeyBytes("");

        // Base64.DEFAULT inserts line breaks, so the result can contain newlines; decrypt decodes
        // with the same flag.
        return Base64.encodeToString(encrypt(toEncryptBytes, keyBytes, keyBytes), Base64.DEFAULT);

    }

    public static String decrypt(final String encryptedData)
        throws UnsupportedEncodingException,
        InvalidAlgorithmParameterException,
        InvalidKeyException,
        NoSuchAlgorithmException,
        BadPaddingException,
        IllegalBlockSizeException,
        NoSuchPaddingException {

        final byte[] dataToDecrypt = Base64.decode(encryptedData, Base64.DEFAULT);
        final byte[] keyBytes = toKeyBytes("");

        return new String(decrypt(dataToDecrypt, keyBytes, keyBytes), "UTF-8");

    }
}
