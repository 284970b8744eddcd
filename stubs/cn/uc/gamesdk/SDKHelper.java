/* Stand-in for the UC game SDK (sign-in and billing). */
package cn.uc.gamesdk;

import android.app.Application;
import android.content.Context;

public class SDKHelper {
    /** Whether this is one of the SDK's background processes, not the game's own. */
    public static boolean isBackground(Context context) {
        String process = Application.getProcessName();
        return process != null && !process.equals(context.getPackageName());
    }
}
