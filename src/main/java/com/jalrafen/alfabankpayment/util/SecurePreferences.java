package com.jalrafen.alfabankpayment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Access to an encrypted SharedPreferences file of the given name. Values (and keys, when
 * encryptKeys is set) are stored as Base64 (NO_WRAP) of AES/ECB/PKCS5Padding ciphertext of their
 * UTF-8 bytes; the AES key is the SHA-256 hash of the UTF-8 secret key. An entry that does not
 * decrypt reads as the default value.
 */
public class SecurePreferences {
    private final SharedPreferences preferences;
    private final boolean encryptKeys;
    private final SecretKeySpec key;

    public SecurePreferences(Context context, String prefsName, String secretKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(hash, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Set<String> getKeySet() {
        Set<String> keys = new HashSet<>();
        for (String stored : preferences.getAll().keySet()) {
            keys.add(encryptKeys ? decrypt(stored) : stored);
        }
        keys.remove(null);
        return keys;
    }

    public String getString(String key, String defaultValue) {
        String stored = preferences.getString(encryptKeys ? encrypt(key) : key, null);
        String value = stored == null ? null : decrypt(stored);
        return value == null ? defaultValue : value;
    }

    /**
     * Stores the value encrypted, as the previous app stored its cards.
     */
    public void put(String key, String value) {
        preferences.edit().putString(encryptKeys ? encrypt(key) : key, encrypt(value)).commit();
    }

    private String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
