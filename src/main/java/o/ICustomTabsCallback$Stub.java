package o;

import android.content.Context;

public interface ICustomTabsCallback$Stub {
    void onNavigationEvent(Context context);
}
