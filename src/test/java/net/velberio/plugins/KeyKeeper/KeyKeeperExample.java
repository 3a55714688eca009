/*
 * Encrypts the text from the text system property, or a default, then decrypts the answer. It
 * prints each result's status and message instead of asserting.
 */
package net.velberio.plugins.KeyKeeper;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the plug-in as a page would: mvn test -Dtest=KeyKeeperExample -Dtext=... */
@RunWith(RobolectricTestRunner.class)
public class KeyKeeperExample {
    @Test
    public void encryptThenDecrypt() {
        CordovaHost host = new CordovaHost(RuntimeEnvironment.getApplication());
        PluginResult encrypted = host.exec("encrypt", System.getProperty("text", "Hello, KeyKeeper"));
        // getStatus returns an ordinal, so it is mapped back to the Status enum to print its name.
        System.out.println("encrypt answered " + PluginResult.Status.values()[encrypted.getStatus()] + ": " + encrypted.getStrMessage());
        // The encrypt message is passed on unchanged. If encrypt failed, that message is the error
        // text "encrypt failed".
        PluginResult decrypted = host.exec("decrypt", encrypted.getStrMessage());
        System.out.println("decrypt answered " + PluginResult.Status.values()[decrypted.getStatus()] + ": " + decrypted.getStrMessage());
    }
}
