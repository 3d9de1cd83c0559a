/*
 * Makes the activity's tvHouseBanner view visible; the current layout must contain that view.
 */
package services;

import android.app.Activity;
import android.view.View;

import com.altefen.rude.R;

/** Shows the app's own house banner in place of a banner that failed to load. */
public class AdFallback {
    public static void show(Activity activity) {
        activity.findViewById(R.id.tvHouseBanner).setVisibility(View.VISIBLE);
    }
}
