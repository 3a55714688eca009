/*
 * Creates a component and lists the initializer classes it depends on.
 */
package o;

import android.content.Context;

import java.util.List;

public interface ComponentInitializer<T> {
  T create(Context context);
  List<Class<? extends ComponentInitializer<?>>> dependencies();
}
