/*
 * Encrypts and decrypts strings with AES under a key derived from a token string, and generates
 * such tokens. encrypt and decrypt each call deriveKey first, which overwrites the static key
 * shared by both, so a round trip needs the same token on both sides. Ciphertext is carried as
 * Base64 text. head and tail split a string at its tenth character, which is the length
 * randomToken produces.
 */
package com.velnetra.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Static state rewritten by every deriveKey call; the last token passed decides which key the
     * next cipher uses.
     */
    private static SecretKeySpec key;
    private static byte[] keyBytes;

    public static String randomToken() {
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();

        String existingChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "1234567890" +
                "abcdefghijklmnopqrstuvwxyz" +
                "-+/=";

        while(sb.length() < 10) {
            // nextFloat is in [0,1), so with 66 characters the index runs from 0 to 65; for
            // example, 0.5 gives 33.
            int index = (int) (random.nextFloat() * existingChars.length());
            sb.append(existingChars.charAt(index));
        }
        return sb.toString();
    }

    // Returns the first 10 characters (the token part).
    public static String head(String s) {
        StringBuilder sb = new StringBuilder();

        char[] token = s.toCharArray();

        // Reads indices 0 to 9 without checking the length, so a string shorter than 10 characters
        // throws.
        for(int i = 0; i < 10; i++) {
            sb.append(token[i]);
        }

        return sb.toString();
    }

    public static String encrypt(String strToEncrypt, String randomToken){
        try {
            deriveKey(randomToken);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Base64.DEFAULT inserts line breaks into long output; decrypt decodes with the same
            // flag.
            return Base64.encodeToString(cipher.doFinal(strToEncrypt.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e){
            System.out.println("Error while encrypting: " + e.toString());
        }
        return null;
    }

    // Returns everything after the first 10 characters.
    public static String tail(String s) {
        StringBuilder sb = new StringBuilder();

        char[] token = s.toCharArray();

        // Yields an empty string when s has 10 characters or fewer.
        for(int i = 10; i < s.length(); i++) {
            sb.append(token[i]);
        }

        return sb.toString();
    }

    public static String decrypt(String strToDecrypt, String randomToken){
        try {
            deriveKey(randomToken);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The decrypted bytes are turned back into text with the platform default charset.
            return new String(cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT)));
        } catch (Exception e){
            System.out.println("Error while decrypting: " + e.toString());
        }
        return null;
    }

    // AES key from the first 16 bytes of the SHA-1 hash of the given string.
    private static void deriveKey(String keyString) {
        try {
            keyBytes = keyString.getBytes("UTF-8");
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            keyBytes = sha.digest(keyBytes);
            // SHA-1 yields 20 bytes; keeping the first 16 gives a 128-bit AES key.
            keyBytes = Arrays.copyOf(keyBytes, 16);
            key = new SecretKeySpec(keyBytes, "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
