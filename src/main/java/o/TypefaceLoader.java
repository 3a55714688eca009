/*
 * Loads typefaces through FontFetcher and TypefaceBuilder and caches successes in TYPEFACE_CACHE
 * under a key made from the request identifier and the style. getFontSync either works on the
 * calling thread or blocks on FONT_EXECUTOR for up to timeoutMillis. loadTypefaceAsync merges
 * concurrent requests for the same key: PENDING_REQUESTS, guarded by LOCK, collects every waiting
 * callback, and a single task fetches the font. When that task finishes, all collected callbacks
 * are run. Every path reports to the caller's callback through TypefaceResult, where a result code
 * of 0 means success.
 */
package o;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;
import android.provider.FontsContract;
import android.provider.FontsContract.FontRequestCallback;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

class TypefaceLoader {
    /**
     * Guards every read and write of PENDING_REQUESTS, so the check for a pending key and the
     * insertion of the first callback happen as one step.
     */
    static final Object LOCK = new Object();
    static final TypefaceCache<String, Typeface> TYPEFACE_CACHE = new TypefaceCache<>(16);
    private static final ExecutorService FONT_EXECUTOR =
            RequestExecutors.createExecutor("fonts-androidx", Process.THREAD_PRIORITY_BACKGROUND, 10000);
    static final PendingRequestMap<String, ArrayList<ReplyCallback<TypefaceResult>>> PENDING_REQUESTS =
            new PendingRequestMap<>();

    static Typeface getFontSync(Context context, FontRequest request,
                                FontCallback fontCallback, int style, int timeoutMillis) {
        final String key = createCacheKey(request, style);
        Typeface cached = TYPEFACE_CACHE.get(key);
        if (cached != null) {
            fontCallback.onTypefaceResult(new TypefaceResult(cached));
            return cached;
        }

        // A timeout of -1 means the fetch runs directly on the calling thread, with no executor.
        if (timeoutMillis == -1) {
            TypefaceResult result = fetchFontResult(key, context, request, style);
            fontCallback.onTypefaceResult(result);
            return result.typeface;
        }

        Callable<TypefaceResult> task =
                new Callable<TypefaceResult>() {
                    @Override
                    public TypefaceResult call() {
                        return fetchFontResult(key, context, request, style);
                    }
                };

        try {
            TypefaceResult result =
                    RequestExecutors.executeBlocking(FONT_EXECUTOR, task, timeoutMillis);
            fontCallback.onTypefaceResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            // Interruption is reported as a load error, and the method returns null instead of
            // throwing.
            fontCallback.onTypefaceResult(new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR));
            return null;
        }
    }

    static Typeface loadTypefaceAsync(final Context context,
                                      final FontRequest request, final int style, final Executor executor,
                                      final FontCallback callback) {
        final String key = createCacheKey(request, style);
        Typeface typeface = TYPEFACE_CACHE.get(key);
        // Only a cache hit returns a typeface directly; every other path returns null and delivers
        // its result through callback.
        if (typeface != null) {
            callback.onTypefaceResult(new TypefaceResult(typeface));
            return typeface;
        }

        final ReplyCallback<TypefaceResult> typefaceCallback =
                new ReplyCallback<TypefaceResult>() {
                    @Override
                    public void accept(TypefaceResult result) {
                        // A null result is turned into a load-error result, so callback always
                        // gets a non-null TypefaceResult.
                        if (result == null) {
                            result = new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
                        }
                        callback.onTypefaceResult(result);
                    }
                };

        synchronized (LOCK) {
            ArrayList<ReplyCallback<TypefaceResult>> pendingReplies =
                    PENDING_REQUESTS.get(key);
            // Later callers for the same key only add their callback and return; the task started
            // by the first caller will notify them.
            if (pendingReplies != null) { // Request has already been issued.
                pendingReplies.add(typefaceCallback);
                return null;
            }

            pendingReplies = new ArrayList<ReplyCallback<TypefaceResult>>();
            pendingReplies.add(typefaceCallback);
            PENDING_REQUESTS.put(key, pendingReplies);
        }

        Callable<TypefaceResult> task =
                new Callable<TypefaceResult>() {
                    @Override
                    public TypefaceResult call() {
                        // Catching Throwable turns any failure into a result, so the reply below
                        // still reaches the waiting callbacks.
                        try {
                            return fetchFontResult(key, context, request, style);
                        } catch (Throwable t) {
                            return new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
                        }
                    }
                };

        final Executor executorService = executor == null ? FONT_EXECUTOR : executor;
        RequestExecutors.executeAsync(
                executorService, task, new ReplyCallback<TypefaceResult>() {
                    @Override
                    public void accept(TypefaceResult result) {
                        ArrayList<ReplyCallback<TypefaceResult>> pendingReplies;
                        synchronized (LOCK) {
                            pendingReplies = PENDING_REQUESTS.get(key);
                            if (pendingReplies == null) {
                                return; // already cleared.
                            }
                            // The key is removed before the callbacks run, so a request made from
                            // inside a callback starts a fresh fetch instead of joining a finished
                            // one.
                            PENDING_REQUESTS.remove(key);
                        }
                        // Process replies outside the lock
                        for (int i = 0; i < pendingReplies.size(); ++i) {
                            pendingReplies.get(i).accept(result);
                        }
                    }
                });
        return null;
    }

    private static String createCacheKey(FontRequest request, int style) {
        // For example, identifier "abc" and style 1 give the key "abc-1".
        return request.getIdentifier() + "-" + style;
    }

    static TypefaceResult fetchFontResult(String key, Context context,
                                          FontRequest request, int style) {
        // Checks the cache again because an earlier fetch may have stored this key after the
        // caller's own check.
        Typeface cached = TYPEFACE_CACHE.get(key);
        if (cached != null) {
            return new TypefaceResult(cached);
        }
        final FontFamilyResult result;
        try {
            result = FontFetcher.fetchFonts(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            return new TypefaceResult(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }
        int resultCode = statusCodeOf(result);
        if (resultCode != 0) {
            return new TypefaceResult(resultCode);
        }
        final Typeface typeface = TypefaceBuilder.buildTypeface(context,
                null, result.getFonts(), style);
        // Only successful typefaces are cached; a failure leaves the key uncached, so a later call
        // fetches again.
        if (typeface != null) {
            TYPEFACE_CACHE.put(key, typeface);
            return new TypefaceResult(typeface);
        }
        return new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
    }

    private static int statusCodeOf(FontFamilyResult result) {
        int statusCode;
        if (result.getStatusCode() == FontsContract.FontFamilyResult.STATUS_OK) {
            FontInfo[] fonts = result.getFonts();
            // A provider can report STATUS_OK yet return no fonts; that case counts as
            // FAIL_REASON_FONT_NOT_FOUND.
            if (fonts == null || fonts.length == 0) {
                statusCode = FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
            } else {
                statusCode = 0;
                // The first font whose code is not OK decides the status: codes 0 then 2 give 2,
                // while codes 0 then -1 give a load error.
                for (FontInfo fontInfo : fonts) {
                    int code = fontInfo.getResultCode();
                    if (code != FontsContract.Columns.RESULT_CODE_OK) {
                        statusCode =
                                code < 0 ? FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR : code;
                        break;
                    }
                }
            }
        } else {
            if (result.getStatusCode() == FontsContract.FontFamilyResult.STATUS_WRONG_CERTIFICATES) {
                statusCode = FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;
            } else {
                statusCode = FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
            }
        }
        return statusCode;
    }

    /**
     * Holds either a typeface with code 0 or a failure code with no typeface; isSuccess looks only
     * at the code.
     */
    static final class TypefaceResult {
        final Typeface typeface;
        final int resultCode;

        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        TypefaceResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        boolean isSuccess() {
            return resultCode == 0;
        }
    }
}
