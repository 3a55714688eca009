/*
 * Lets JVM tests call the KeyKeeper plugin through a real Cordova PluginManager. The Cordova
 * interface and the web view are dynamic proxies that answer only context, thread-pool and
 * preference lookups. Every result the plugin sends is captured by callback ID, and exec makes one
 * call and returns the result captured for it.
 */
package net.velberio.plugins.KeyKeeper;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/** The app's part of Cordova: its activity and web view, reduced to what PluginManager asks of them. */
final class CordovaHost {
    private final Map<String, PluginResult> results = new HashMap<>();
    private final PluginManager pluginManager;

    CordovaHost(final Context context) {
        ConfigXmlParser parser = new ConfigXmlParser();
        // config.xml supplies the preferences and the plugin entries that tell PluginManager which
        // class serves the KeyKeeper service.
        parser.parse(context);
        final CordovaPreferences preferences = parser.getPreferences();
        final ExecutorService threadPool = Executors.newCachedThreadPool();
        // Every other CordovaInterface method returns null. If one of them had a primitive return
        // type, the proxy would throw NullPointerException when it was called.
        CordovaInterface cordova = proxy(CordovaInterface.class, (self, method, args) ->
                method.getName().equals("getContext") ? context
                        : method.getName().equals("getThreadPool") ? threadPool : null);
        CordovaWebView webView = proxy(CordovaWebView.class, (self, method, args) -> {
            if (method.getName().equals("sendPluginResult")) {
                // sendPluginResult arrives as (result, callbackId), so results are keyed by the
                // second argument. A later result for the same ID replaces the earlier one.
                results.put((String) args[1], (PluginResult) args[0]);
            }
            return method.getName().equals("getPreferences") ? preferences
                    : method.getName().equals("getContext") ? context : null;
        });
        pluginManager = new PluginManager(webView, cordova, parser.getPluginEntries());
    }

    /** What a page's cordova.exec("KeyKeeper", action, [data]) is answered. */
    PluginResult exec(String action, String data) {
        // IDs come from the number of results so far: KeyKeeper0, then KeyKeeper1 after one
        // answer. They stay distinct only while every call sends exactly one result.
        String callbackId = "KeyKeeper" + results.size();
        pluginManager.exec("KeyKeeper", action, callbackId, new JSONArray().put(data).toString());
        // KeyKeeper answers on the calling thread, so the result is already stored when exec
        // returns. If the plugin sent nothing, this is null.
        return results.get(callbackId);
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // The proxy implements only the given interface and routes every method call to the
        // handler.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }
}
