/*
 * A HashMap subtype with no members of its own, so it behaves exactly as HashMap.
 */
package o;

import java.util.HashMap;

class PendingRequestMap<K, V> extends HashMap<K, V> {
}
