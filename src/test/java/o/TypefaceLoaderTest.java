/*
 * Runs TypefaceLoader against the FontProvider content provider, registered under its own package
 * through Robolectric. It covers a blocking fetch followed by a cache hit, one shared fetch for
 * repeated async requests, and the result codes for an unknown font, a wrong certificate and a
 * missing provider.
 */
package o;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Looper;

import fontprovider.FontProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypefaceLoaderTest {
    private static final String AUTHORITY = "fontprovider.fonts";
    private static final String PACKAGE = "fontprovider";
    /**
     * The package is signed with these bytes. FontsContract accepts the provider only when a
     * request lists a matching certificate.
     */
    private static final byte[] CERTIFICATE = {0x30, 0x01, 0x02, 0x03};
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<TypefaceLoader.TypefaceResult> results = new ArrayList<>();

    @Before
    public void installFontProvider() {
        // The package manager must know the authority, package and signature for FontsContract to
        // resolve the provider. buildContentProvider then creates the instance that Robolectric
        // routes queries for that authority to.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = FontProvider.class.getName();
        PackageInfo app = new PackageInfo();
        app.packageName = PACKAGE;
        app.providers = new ProviderInfo[] {provider};
        app.signatures = new Signature[] {new Signature(CERTIFICATE)};
        shadowOf(context.getPackageManager()).installPackage(app);
        Robolectric.buildContentProvider(FontProvider.class).create(provider);
    }

    private static FontRequest request(String authority, String query, byte[] certificate) {
        // One certificate set holding one certificate.
        return new FontRequest(authority, PACKAGE, query, singletonList(singletonList(certificate)));
    }

    @Test
    public void getFontSyncFetchesOnceThenAnswersFromTheCache() {
        FontRequest request = request(AUTHORITY, FontProvider.QUERY, CERTIFICATE);
        // The first call fetches with a 5000-millisecond timeout, and on success the callback
        // receives resultCode 0.
        Typeface typeface = TypefaceLoader.getFontSync(context, request, results::add, Typeface.NORMAL, 5000);
        assertNotNull(typeface);
        assertEquals(0, results.get(0).resultCode);
        // A timeout of -1 still returns the very same Typeface object, and the callback is given
        // it again, so the second call is answered from the cache.
        assertSame(typeface, TypefaceLoader.getFontSync(context, request, results::add, Typeface.NORMAL, -1));
        assertSame(typeface, results.get(1).typeface);
    }

    @Test
    public void loadTypefaceAsyncAnswersEveryCallerFromOneFetch() {
        FontRequest request = request(AUTHORITY, FontProvider.QUERY, CERTIFICATE);
        List<Runnable> fetches = new ArrayList<>();
        // Nothing is cached yet, so both calls return null. The second identical request joins the
        // first instead of queuing a second fetch.
        assertNull(TypefaceLoader.loadTypefaceAsync(context, request, Typeface.BOLD, fetches::add, results::add));
        assertNull(TypefaceLoader.loadTypefaceAsync(context, request, Typeface.BOLD, fetches::add, results::add));
        assertEquals(1, fetches.size());
        fetches.get(0).run();
        // Running the one fetch and then draining the main looper delivers both queued replies
        // with the same Typeface.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertNotNull(results.get(0).typeface);
        assertSame(results.get(0).typeface, results.get(1).typeface);
    }

    @Test
    public void failuresGiveTheirResultCodes() {
        byte[] otherCertificate = {0x30, 0x09};
        // FontProvider returns no row for this query, so no typeface is built.
        assertNull(TypefaceLoader.getFontSync(context, request(AUTHORITY, "Unknown Sans", CERTIFICATE), results::add, Typeface.ITALIC, -1));
        TypefaceLoader.getFontSync(context, request(AUTHORITY, FontProvider.QUERY, otherCertificate), results::add, Typeface.ITALIC, -1);
        TypefaceLoader.getFontSync(context, request("no.such.provider", FontProvider.QUERY, CERTIFICATE), results::add, Typeface.ITALIC, -1);
        // The codes expected are 1 for a font the provider lacks, -2 for a certificate mismatch
        // and -1 for an authority no package provides.
        assertEquals(1, results.get(0).resultCode);
        assertEquals(-2, results.get(1).resultCode);
        assertEquals(-1, results.get(2).resultCode);
    }
}
