/*
 * Encrypts and decrypts strings with AES, using a key made from a prefix supplied by
 * DataProtectionKeyProvider plus a hashed device identifier. Every path calls buildKey, which
 * appends a suffix picked by mode, and then buildAes128Key, which hashes that string with SHA-1
 * and keeps the first 16 bytes. encrypt and decrypt always use the instance-ID mode, so each can
 * read what the other writes. decryptRecovery rebuilds the key from the device ID or from shared
 * preferences, to read data written under those modes. Failures are logged and become a null
 * return rather than an exception.
 */
package net.velberio.plugins.KeyKeeper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.velberio.plugins.DeviceInformation.DeviceIdProvider;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

class EncryptionProvider {
    private final String TAG = "EncryptionProvider";
    private final Charset UTF8_CHARSET = StandardCharsets.UTF_8;
    private final String AES  = "AES";
    private final Context mContext;
    private final CordovaInterface cordova;
    private final CordovaWebView webView;

    /**
     * Mode selectors for buildKey; they can serve as switch case labels because they are final and
     * set from literals.
     */
    private final String MODE_FROM_INSTANCE_ID = "net.velberio.plugins.KeyKeeper.ModeFromInstanceId";
    private final String MODE_FROM_DEVICE_ID = "net.velberio.plugins.KeyKeeper.ModeFromDeviceId";
    private final String MODE_FROM_SHARED_PREFERENCES = "net.velberio.plugins.KeyKeeper.ModeFromSharedPreferences";

    EncryptionProvider(Context context, CordovaInterface cordovaInterface, CordovaWebView cordovaWebView) {
        this.mContext = context;
        this.cordova = cordovaInterface;
        this.webView = cordovaWebView;
    }

    // cifra data mediante AES 128 con chiave derivata
    String encrypt(String data) {
        try {
            // ottiene la key mediante instanceId, ma potrebbe essere generata usando deviceId o shared preferences
            // la key deve garantire l'univocità e il rispetto dei 128-bits previsti dall'AES
            String rawkey = buildKey(MODE_FROM_INSTANCE_ID);

            Cipher cipher = Cipher.getInstance(AES);

            SecretKeySpec cipherKey = buildAes128Key(rawkey);
            cipher.init(Cipher.ENCRYPT_MODE, cipherKey);

            byte[] encrypted = cipher.doFinal(data.getBytes(UTF8_CHARSET));
            // DEFAULT flags insert line breaks in the output; decryptDataWithKey decodes with the
            // same flags, so the round trip matches.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);

        } catch (Exception e) {
            Log.e(TAG, "Exception in encrypt(): " + e.getMessage());
            // Null covers every failure, including a null data argument or a key that could not be
            // built.
            return null;
        }
    }

    // decifra data con chiave AES rawKey mediante AES 128
    private String decryptDataWithKey(String data, String rawkey) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            SecretKeySpec cipherKey = buildAes128Key(rawkey);
            cipher.init(Cipher.DECRYPT_MODE, cipherKey);
            // The input must be encrypt's Base64 output under the same raw key; otherwise decoding
            // or doFinal usually throws and null is returned.
            byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(decrypted, UTF8_CHARSET);

        } catch (Exception e) {
            Log.e(TAG, "Exception in decryptDataWithKey(): " + e.getMessage());
            return null;
        }
    }

    // decifra data con la chiave derivata dall'instanceId
    String decrypt(String encryptedData) {
        String decryptedData = null;
        try {
            String rawkey = buildKey(MODE_FROM_INSTANCE_ID);
            // decryptDataWithKey catches its own errors, so the catch below only sees failures
            // from buildKey.
            decryptedData = decryptDataWithKey(encryptedData, rawkey);
        } catch (Exception e) {
            Log.w(TAG, "Exception in decrypt()" +  e.getMessage());
        }
        return decryptedData;
    }

    // ricostruisce la key mediante deviceid oppure shared preferences per recuperare eventuali dati vecchi
    String decryptRecovery(String encryptedData) {
        try {
            String rawkey;
            boolean hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            // The device-ID mode is tried only on API 28 or lower with READ_PHONE_STATE granted.
            // Example: a device on API 29 with the permission granted still uses the
            // preferences-derived ID.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && hasReadPhoneStatePermission) {
                Log.i(TAG, "Provo a generare la key mediante deviceId");
                rawkey = buildKey(MODE_FROM_DEVICE_ID);
            } else {
                Log.i(TAG, "DeviceId non accessibile. Provo a ricostruire la key mediante shared preferences");
                rawkey = buildKey(MODE_FROM_SHARED_PREFERENCES);
            }
            return decryptDataWithKey(encryptedData, rawkey);
        } catch (Exception e) {
            Log.e(TAG, "Exception in decryptRecovery(): " + e.getMessage());
            return null;
        }
    }

    private SecretKeySpec buildAes128Key(String rawkey) {
        try {
            // tronca il digest SHA-1 a 128 bit per garantire la lunghezza a 128 bit della chiave
            byte[] generatedKey = rawkey.getBytes(UTF8_CHARSET);
            // Example: SHA-1 gives 20 bytes and copyOf keeps bytes 0 to 15, so the key is always
            // the 16 bytes AES-128 needs, whatever the raw key's length.
            byte[] value = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(generatedKey), 16);
            return new SecretKeySpec(value, AES);
        }  catch (Exception e) {
            Log.e(TAG, "Exception inside EncryptionProvider");
            // Callers pass this null straight to cipher.init inside their own try blocks.
            return null;
        }
    }

    private String buildKey(String mode) throws Exception {
        // ottiene il prefisso della key dal DataProtectionKeyProvider
        String keyPrefix;
        try {
            // An InstantiationException from GetKeyProvider is rethrown after printing; other
            // exceptions from GetDataSecurityKey propagate unchanged.
            keyPrefix = this.GetKeyProvider().GetDataSecurityKey(mContext, true);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw e;
        }

        String keySuffix;
        try {
            switch (mode) {
                case MODE_FROM_INSTANCE_ID:
                    keySuffix = DeviceIdProvider.getHashedInstanceID();
                    break;
                case MODE_FROM_DEVICE_ID:
                    keySuffix = DeviceIdProvider.getHashedDeviceID(mContext);
                    break;
                case MODE_FROM_SHARED_PREFERENCES:
                    keySuffix = DeviceIdProvider.getHashedDeviceIDFromPreferences(mContext);
                    break;
                default:
                    // An unknown mode throws; the generic catch below logs it and rethrows it.
                    throw new Exception("Mode non valido: impossibile generare chiave");
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG,"Impossibile recuperare Instance ID: " + e.getMessage());
            throw e;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG,"Impossibile recuperare Instance ID: " + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw e;
        }

        // Both parts must be the same on every run, or data stored earlier can no longer be
        // decrypted.
        return keyPrefix + keySuffix;
    }

    private DataProtectionKeyProvider GetKeyProvider() throws InstantiationException {
        // The provider is looked up again on every buildKey call instead of being kept in a field.
        return DataProtectionKeyProvider.GetInstance(cordova, webView);
    }
}
