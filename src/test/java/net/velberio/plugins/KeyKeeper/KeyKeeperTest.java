/*
 * Checks the KeyKeeper plugin through CordovaHost: an encrypt-decrypt round trip returns the text,
 * foreign input gives ERROR, an unknown action gives INVALID_ACTION, and decryptRecovery reads
 * data encrypted with a key built here from the stored secret and the device ID hash.
 */
package net.velberio.plugins.KeyKeeper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.velberio.plugins.DeviceInformation.DeviceIdProvider;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyKeeperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so every test gets its own host.
     */
    private final CordovaHost host = new CordovaHost(app);

    @Test
    public void decryptGivesBackWhatEncryptGave() {
        PluginResult encrypted = host.exec("encrypt", "dati riservati");
        assertEquals(PluginResult.Status.OK.ordinal(), encrypted.getStatus());
        PluginResult decrypted = host.exec("decrypt", encrypted.getStrMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), decrypted.getStatus());
        assertEquals("dati riservati", decrypted.getStrMessage());
    }

    @Test
    public void decryptOfOtherDataAndUnknownActionsAnswerError() {
        // Input that encrypt did not produce must make the provider return null, which KeyKeeper
        // reports as ERROR. "hash" is no action, so execute returns false and Cordova answers
        // INVALID_ACTION.
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.exec("decrypt", "bm90IGRhdGE=").getStatus());
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.exec("hash", "x").getStatus());
    }

    @Test
    public void decryptRecoveryUsesTheKeptDeviceIdHash() throws Exception {
        // The permission grant and fixed device ID let getHashedDeviceID read and hash a known
        // value under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        // The secret is created here if it is missing, and the plugin sees the same singleton and
        // preferences. getHashedDeviceID also stores its hash, where
        // getHashedDeviceIDFromPreferences finds it.
        String key = DataProtectionKeyProvider.GetInstance(null, null).GetDataSecurityKey(app, true)
                + DeviceIdProvider.getHashedDeviceID(app);
        // The AES-128 key is the first 16 of SHA-1's 20 digest bytes, taken over the UTF-8 bytes
        // of secret plus hash.
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        // Plain "AES" takes the provider's default mode and padding, so decryptRecovery can
        // decrypt this only if it uses the same defaults.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        // Base64.DEFAULT, unlike the NO_WRAP used for the secret, ends the text with a line break.
        String old = Base64.encodeToString(cipher.doFinal("dati vecchi".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);

        assertEquals("dati vecchi", host.exec("decryptRecovery", old).getStrMessage());
    }
}
