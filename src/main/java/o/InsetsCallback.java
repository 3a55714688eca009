/*
 * Callback that receives a view and its insets and returns insets.
 */
package o;

import android.view.View;

public interface InsetsCallback {
  WindowInsetsHolder onApplyInsets(View v, WindowInsetsHolder insets);
}
