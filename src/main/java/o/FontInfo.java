/*
 * Copies every field of a platform FontsContract.FontInfo into an instance of this package's
 * subclass.
 */
package o;

import android.provider.FontsContract;

final class FontInfo extends FontsContract.FontInfo {
    FontInfo(FontsContract.FontInfo info) {
        super(info.getUri(), info.getTtcIndex(), info.getAxes(), info.getWeight(), info.isItalic(),
                info.getResultCode());
    }
}
