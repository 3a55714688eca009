/*
 * Turns fetched FontInfo entries into a Typeface of the requested style.
 */
package o;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.provider.FontsContract;

final class TypefaceBuilder {
    private TypefaceBuilder() {
    }

    static Typeface buildTypeface(Context context, CancellationSignal cancellationSignal,
                                  FontInfo[] fonts, int style) {
        Typeface family = FontsContract.buildTypeface(context, cancellationSignal, fonts);
        // When FontsContract builds no family, null is returned without calling Typeface.create.
        // Otherwise create derives the requested style, such as Typeface.BOLD, from the family.
        return family == null ? null : Typeface.create(family, style);
    }
}
