/*
 * An android.util.LruCache subtype whose size limit is given to its constructor.
 */
package o;

import android.util.LruCache;

class TypefaceCache<K, V> extends LruCache<K, V> {
    TypefaceCache(int maxSize) {
        super(maxSize);
    }
}
