/*
 * Robolectric tests of what MainActivity does around translation: the rate and remove-ads dialogs
 * at start, the navigation drawer and Back, settings carried into the next start, and the banner
 * and interstitial ads. Dialog tests restart the activity and read the latest AlertDialog; when no
 * new dialog is shown, the same object comes back, which assertSame checks. Started pages are read
 * from the intents Robolectric records: on the app for dialog buttons, and on the activity for
 * drawer items.
 */
package com.altefen.translator.ui;

import static com.altefen.translator.ui.AppTestSupport.start;
import static com.altefen.translator.ui.AppTestSupport.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.altefen.rude.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import common.AppSettings;
import l1.f_2;

@RunWith(RobolectricTestRunner.class)
public class PromptsSettingsAdsTest {
    /**
     * The store page expected from the remove-ads answer and from the drawer item.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.example.translator";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noFill() {
        f_2.fill = false;
    }

    private static AlertDialog startWithPrompt() {
        start(new Intent(Intent.ACTION_MAIN));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posts to the main looper before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStartedUri(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void rateOpensMarketThenRemoveAdsYesOpensStoreOnce() {
        AlertDialog rate = startWithPrompt();
        assertEquals("Do you like this app?", shadowOf(rate).getTitle());
        // Yes to the rate question marks the app rated and opens its market page.
        press(rate, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppSettings.isRated(app));
        assertEquals("market://details?id=com.altefen.rude", shadowOf(app).getNextStartedActivity().getDataString());

        // Once the app is rated, the next start asks about ads instead.
        AlertDialog removeAds = startWithPrompt();
        assertEquals("Remove ads?", shadowOf(removeAds).getTitle());
        press(removeAds, AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE_URL, shadowOf(app).getNextStartedActivity().getDataString());
        // Yes to removing ads opens the store; the next start shows no dialog, so the latest one
        // is still removeAds.
        assertSame(removeAds, startWithPrompt());
    }

    @Test
    public void rateOnADeviceWithNoStoreKeepsTheApp() {
        // With intents resolved against installed activities there is no market app, yet the rate
        // answer must still be stored.
        shadowOf(app).checkActivities(true);
        press(startWithPrompt(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppSettings.isRated(app));
    }

    @Test
    public void anotherTimeAsksADayLaterAndNoAnswersForGood() {
        AlertDialog rate = startWithPrompt();
        // Another time leaves rated false and stores now plus 86400 s (24*60*60) as the next time,
        // checked to within 60 s.
        press(rate, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(AppSettings.isRated(app));
        long inADay = System.currentTimeMillis() / 1000 + 24 * 60 * 60;
        assertTrue(Math.abs(AppSettings.getNextRateTime(app) - inADay) < 60);
        // Before that time, no prompt is shown.
        assertSame(rate, startWithPrompt());

        // A time one second in the past makes the prompt due again.
        AppSettings.setNextRateTime(app, System.currentTimeMillis() / 1000 - 1);
        AlertDialog again = startWithPrompt();
        assertEquals("Do you like this app?", shadowOf(again).getTitle());
        // No marks the app rated for good, so the next start moves on to the ads question.
        press(again, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(AppSettings.isRated(app));

        AlertDialog removeAds = startWithPrompt();
        assertEquals("Remove ads?", shadowOf(removeAds).getTitle());
        press(removeAds, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(AppSettings.isRemoveAdsAsked(app));
        // No to removing ads stores the answer and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void drawerItemsStartTheirPagesAndBackClosesDrawerFirst() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // performIdentifierAction fires each item's selection handler as a tap would.
        navigation.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.altefen.rude", nextStartedUri(activity));
        navigation.getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        assertEquals(STORE_URL, nextStartedUri(activity));
        navigation.getMenu().performIdentifierAction(R.id.nav_privacy_policy, 0);
        assertEquals(app.getString(R.string.privacy_policy_url), nextStartedUri(activity));
        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        // Opened without animation, so the drawer is fully open before Back.
        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open closes the drawer instead of finishing.
        activity.onBackPressed();
        // The drawer slides shut (an animation that doesn't settle under Robolectric); the screen stays.
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        assertFalse(activity.isFinishing());
        // With the drawer shut, Back finishes the activity.
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsSetKeyboardAndTextSizeAtNextStart() {
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Advances the clock 300 ms so that a delayed request to show the keyboard runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // The default text size is 18 sp.
        assertEquals(18, textSizeSp(activity), 0.01);
        // Hides the keyboard so the next start's check sees only what that start does.
        keyboard.hideSoftInputFromWindow(null, 0);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox showKeyboard = settings.findViewById(R.id.cbShowKeyboard);
        assertTrue(showKeyboard.isChecked());
        // Unticks the keyboard box and sets progress 12, which stores 12 + 12 = 24 sp.
        showKeyboard.performClick();
        ((SeekBar) settings.findViewById(R.id.sbTextSize)).setProgress(12);

        activity = start(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(24, textSizeSp(activity), 0.01);
        // The unchecked box was stored, so a new settings screen reads it back.
        assertFalse(((CheckBox) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.cbShowKeyboard)).isChecked());
    }

    private static float textSizeSp(Activity activity) {
        float px = ((EditText) activity.findViewById(R.id.etInput)).getTextSize();
        // Divides by the pixels of 1 sp on this display to turn the size back into sp.
        return px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void filledInterstitialShowsOnFifthTranslationThenEveryTenth() {
        // With f_2.fill true, the test expects the ad view shown and the house banner hidden.
        f_2.fill = true;
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(visible(activity, R.id.adView));
        assertFalse(visible(activity, R.id.tvHouseBanner));
        ((EditText) activity.findViewById(R.id.etInput)).setText("Haus");
        // Index n holds the count of Ads log lines after the nth search; slot 0 is unused.
        int[] shownAfter = new int[16];
        for (int translation = 1; translation <= 15; translation++) {
            activity.findViewById(R.id.btnSearch).performClick();
            shownAfter[translation] = ShadowLog.getLogsForTag("Ads").size();
        }
        // One interstitial shows on the 5th search, none more through the 14th, and the next on
        // the 15th: the 5th, then every 10th.
        assertEquals(0, shownAfter[4]);
        assertEquals(1, shownAfter[5]);
        assertEquals(1, shownAfter[14]);
        assertEquals(2, shownAfter[15]);
    }
}
