// Stand-in for the support library's ActivityCompat under its short name in a shrunk build. Like
// the real one it extends ContextCompat, so a(Activity, String) checks a permission.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.a.a_2;

public class a extends a_2 {

    /** Requests the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
