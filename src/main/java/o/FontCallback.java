/*
 * Single-method callback through which a TypefaceLoader.TypefaceResult is delivered.
 */
package o;

interface FontCallback {
    void onTypefaceResult(TypefaceLoader.TypefaceResult result);
}
