/*
 * Stand-in for the Toasty library (styled toasts), which no registry serves here: error, success
 * and warning toasts are plain toasts with a sign in front of the message.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, withIcon ? "✕ " + message : message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, withIcon ? "✓ " + message : message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, withIcon ? "! " + message : message, duration);
    }
}
