// Stand-in for the Play Billing library's inside (Google Play's billing service is not here): logging and
// reading the store's answer bundles.
package c.b.a.b.e.d;

import android.os.Bundle;
import android.util.Log;

public final class b_2 {
    public static void e(String tag, String message) {
        Log.v(tag, message);
    }

    public static void h(String tag, String message) {
        Log.w(tag, message);
    }

    /** The response code of an answer; 6 (ERROR) for none or one of another type. */
    public static int a(Bundle bundle, String tag) {
        if (bundle == null) {
            h(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) return 0;
        if (code instanceof Integer) return (Integer) code;
        h(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    /** The debug message of an answer, or "". */
    public static String g(Bundle bundle, String tag) {
        Object message = bundle == null ? null : bundle.get("DEBUG_MESSAGE");
        return message == null ? "" : message.toString();
    }
}
