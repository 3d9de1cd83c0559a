// Stand-in for the ad SDK's interstitial ad (no ad network here): a load fails unless a test sets f_2.fill.
package u1;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import l1.f_2;
import l1.j_2;
import l1.k_2;

public class a_2 {
    private j_2 callback;

    /** Loads an interstitial for the ad unit id. */
    public static void b(Context context, String adUnitId, f_2 request, b_2 loadCallback) {
        if (f_2.fill) loadCallback.b(new a_2());
        else loadCallback.a(new k_2());
    }

    /** Sets the full-screen content callback. */
    public void c(j_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad: reports it shown, then dismissed. */
    public void e(Activity activity) {
        Log.i("Ads", "Interstitial shown");
        if (callback != null) {
            callback.e();
            callback.b();
        }
    }
}
