/*
 * Sets a click handler on the tvHouseBanner view of the activity's current layout, so a tap opens
 * storeUrl with an ACTION_VIEW intent; setContentView() must have run first.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.altefen.rude.R;

/** Makes a tap on the app's own house banner open the store page. */
public class AdSwitchHelper {
    public AdSwitchHelper(Activity activity, String storeUrl) {
        activity.findViewById(R.id.tvHouseBanner).setOnClickListener(
                v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))));
    }
}
