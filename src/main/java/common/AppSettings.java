/*
 * Static getters and setters over one private SharedPreferences file named settings, which each
 * call fetches anew. Setters write with apply(), which updates the in-memory values at once and
 * saves in the background. The file holds the translation direction, the rate and remove-ads
 * prompt state, and the display options, each with a default used until it is first written.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in SharedPreferences. */
public class AppSettings {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** 0 - Russian to German, 1 - German to Russian. */
    public static int getLanguageIndex(Context context) {
        // Defaults to 0 until swapLanguage() is first called.
        return preferences(context).getInt("languageIndex", 0);
    }

    public static void swapLanguage(Context context) {
        // Reads the current index and stores its counterpart, so two calls restore the starting
        // value.
        preferences(context).edit().putInt("languageIndex", getOtherLanguage(getLanguageIndex(context))).apply();
    }

    public static int getOtherLanguage(int languageIndex) {
        // Any index other than 0 maps to 0: 1 gives 0, and 0 gives 1.
        return languageIndex == 0 ? 1 : 0;
    }

    /** Speech is there for the app's two languages: 0 Russian and 1 German. */
    public static boolean isSpeechSupported(int languageIndex) {
        return languageIndex == 0 || languageIndex == 1;
    }

    public static boolean isRated(Context context) {
        return preferences(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, boolean rated) {
        preferences(context).edit().putBoolean("rated", rated).apply();
    }

    public static boolean isRemoveAdsAsked(Context context) {
        return preferences(context).getBoolean("removeAdsAsked", false);
    }

    public static void setRemoveAdsAsked(Context context, boolean asked) {
        preferences(context).edit().putBoolean("removeAdsAsked", asked).apply();
    }

    /** Seconds since the epoch. */
    public static long getNextRateTime(Context context) {
        // The default 0 is earlier than any current time, so no wait is in force until
        // setNextRateTime() is called.
        return preferences(context).getLong("nextRateTime", 0);
    }

    public static void setNextRateTime(Context context, long seconds) {
        preferences(context).edit().putLong("nextRateTime", seconds).apply();
    }

    public static boolean isShowKeyboard(Context context) {
        // The keyboard is shown at start unless this is turned off.
        return preferences(context).getBoolean("showKeyboard", true);
    }

    public static void setShowKeyboard(Context context, boolean show) {
        preferences(context).edit().putBoolean("showKeyboard", show).apply();
    }

    /** In sp. */
    public static int getTextSize(Context context) {
        // The default is 18 sp.
        return preferences(context).getInt("textSize", 18);
    }

    public static void setTextSize(Context context, int textSize) {
        preferences(context).edit().putInt("textSize", textSize).apply();
    }
}
