package o;

import android.content.Context;
import android.os.Process;

public final class build {
    private build() {
    }

    /** Whether this process holds the permission: PackageManager's GRANTED or DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
