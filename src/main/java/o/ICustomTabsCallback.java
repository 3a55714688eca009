package o;

import androidx.activity.OnBackPressedDispatcher;

public interface ICustomTabsCallback extends setQueue {
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
