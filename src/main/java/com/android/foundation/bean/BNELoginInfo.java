package com.android.foundation.bean;

import android.util.Base64;

import com.android.foundation.factory.DeviceUUIDFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The saved login (secured key "login_info"): email and password encrypted with AES under a key
 * derived from this device's id, and the chosen customer's key. emailID and password hold the
 * encrypted text (Base64 of IV + cipher text); readable* decrypt it.
 */
public class BNELoginInfo {
    public String emailID;
    public String password;
    public Long scPK;

    public void setEncryptEmailId(String emailId) {
        this.emailID = encrypt(emailId);
    }

    public void setEncryptPassword(String password) {
        this.password = encrypt(password);
    }

    public String readableEmailId() {
        return decrypt(emailID);
    }

    public String readablePassword() {
        return decrypt(password);
    }

    private static SecretKeySpec key() throws Exception {
        String deviceId = String.valueOf(DeviceUUIDFactory.factory().getDeviceUniqueId());
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(deviceId.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    private static String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot encrypt the login info", e);
        }
    }

    /**
     * Null for null text or text that does not decrypt with this device's key.
     */
    private static String decrypt(String encryptedText) {
        if (encryptedText == null || encryptedText.isEmpty()) {
            return null;
        }
        try {
            byte[] all = Base64.decode(encryptedText, Base64.NO_WRAP);
            if (all.length <= 16) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, 16));
            byte[] plain = cipher.doFinal(all, 16, all.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
