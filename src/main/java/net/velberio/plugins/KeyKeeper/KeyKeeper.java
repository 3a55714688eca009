/*
 * Cordova entry point: each call builds a new EncryptionProvider, passes the first argument string
 * to encrypt, decrypt or decryptRecovery, and answers the page with the string result or an error.
 */
package net.velberio.plugins.KeyKeeper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class KeyKeeper extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        EncryptionProvider provider = new EncryptionProvider(cordova.getContext(), cordova, webView);
        String result;
        switch (action) {
            case "encrypt":
                result = provider.encrypt(args.getString(0));
                break;
            case "decrypt":
                result = provider.decrypt(args.getString(0));
                break;
            case "decryptRecovery":
                result = provider.decryptRecovery(args.getString(0));
                break;
            // Returning false makes Cordova's PluginManager answer INVALID_ACTION.
            default:
                return false;
        }
        // A null from the provider counts as failure. The page then gets the text "<action>
        // failed", for example "decrypt failed".
        if (result != null) {
            callbackContext.success(result);
        } else {
            callbackContext.error(action + " failed");
        }
        return true;
    }
}
