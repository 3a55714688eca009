/*
 * Fetches fonts from a font provider through FontsContract.fetchFonts and repackages the platform
 * result as this package's FontFamilyResult holding FontInfo copies.
 */
package o;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;
import android.provider.FontsContract;

final class FontFetcher {
    private FontFetcher() {
    }

    static FontFamilyResult fetchFonts(Context context, FontRequest request,
                                       CancellationSignal cancellationSignal)
            throws PackageManager.NameNotFoundException {
        FontsContract.FontFamilyResult result =
                FontsContract.fetchFonts(context, cancellationSignal, request.request);
        FontsContract.FontInfo[] found = result.getFonts();
        // A null platform array stays null, and the loop's fonts != null test then skips copying.
        // Otherwise each platform FontInfo is wrapped one for one, in the same order.
        FontInfo[] fonts = found == null ? null : new FontInfo[found.length];
        for (int i = 0; fonts != null && i < fonts.length; i++) {
            fonts[i] = new FontInfo(found[i]);
        }
        return new FontFamilyResult(result.getStatusCode(), fonts);
    }
}
