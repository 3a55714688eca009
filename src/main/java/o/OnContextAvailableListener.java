/*
 * Single-method callback that is handed a Context when it is invoked.
 */
package o;

import android.content.Context;

public interface OnContextAvailableListener {
    void onContextAvailable(Context context);
}
