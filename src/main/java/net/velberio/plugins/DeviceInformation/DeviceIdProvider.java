/*
 * Produces SHA-256 hex digests of two identifiers: the Firebase instance ID and the phone's device
 * ID from TelephonyManager. getHashedDeviceIDFromPreferences only reads the hash that
 * getHashedDeviceID last stored, so it returns null until that method has run once.
 */
package net.velberio.plugins.DeviceInformation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdProvider {
    private static final String PREFERENCES = "net.velberio.plugins.DeviceInformation";
    private static final String HASHED_DEVICE_ID = "HashedDeviceID";

    // hash dell'instance ID dell'app
    public static String getHashedInstanceID() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return hash(FirebaseInstanceId.getInstance().getId());
    }

    // hash del device ID, salvato nelle shared preferences per poterlo recuperare
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getHashedDeviceID(Context context) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String hashedDeviceId = hash(telephony.getDeviceId());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this call already sees the new hash. Each call replaces the earlier
        // value.
        preferences(context).edit().putString(HASHED_DEVICE_ID, hashedDeviceId).apply();
        return hashedDeviceId;
    }

    public static String getHashedDeviceIDFromPreferences(Context context) {
        return preferences(context).getString(HASHED_DEVICE_ID, null);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String hash(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // If getDeviceId gives null, value.getBytes throws NullPointerException here, before
        // anything is stored.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x turns each digest byte into two lowercase hex digits, so the 32-byte digest
            // gives 64 characters. A negative byte such as -1 is formatted unsigned, as ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
