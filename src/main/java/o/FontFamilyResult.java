/*
 * Holds a provider's status code with the fonts it returned; the fonts array may be null.
 */
package o;

final class FontFamilyResult {
    private final int statusCode;
    private final FontInfo[] fonts;

    FontFamilyResult(int statusCode, FontInfo[] fonts) {
        this.statusCode = statusCode;
        this.fonts = fonts;
    }

    int getStatusCode() {
        return statusCode;
    }

    FontInfo[] getFonts() {
        return fonts;
    }
}
