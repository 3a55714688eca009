/*
 * Keeps one random secret per install, Base64-encoded in its own private shared-preferences file,
 * and hands it out through a single lazily created provider.
 */
package net.velberio.plugins.KeyKeeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

class DataProtectionKeyProvider {
    private static final String PREFERENCES = "net.velberio.plugins.KeyKeeper.DataProtection";
    private static final String DATA_SECURITY_KEY = "DataSecurityKey";
    private static DataProtectionKeyProvider instance;

    // il provider unico dell'app
    static synchronized DataProtectionKeyProvider GetInstance(CordovaInterface cordova, CordovaWebView webView) {
        // The cordova and webView arguments are never read. synchronized on the class makes the
        // first caller the only one that creates the instance.
        if (instance == null) {
            instance = new DataProtectionKeyProvider();
        }
        return instance;
    }

    // il prefisso della key: un segreto casuale nelle shared preferences private dell'app,
    // generato e salvato se manca e create è true
    synchronized String GetDataSecurityKey(Context context, boolean create) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = preferences.getString(DATA_SECURITY_KEY, null);
        // Without create, a missing secret gives null and nothing is written. With create, 32
        // random bytes become a 44-character Base64 string with no line breaks. The method's lock
        // stops two callers on the instance from each storing a different secret.
        if (key == null && create) {
            byte[] secret = new byte[32];
            new SecureRandom().nextBytes(secret);
            key = Base64.encodeToString(secret, Base64.NO_WRAP);
            preferences.edit().putString(DATA_SECURITY_KEY, key).apply();
        }
        return key;
    }
}
