/*
 * Robolectric tests of MainActivity against the local translation server, started once for the
 * class. Most tests call startGermanToRussian(), which flips the stored index from its default 0
 * to 1 before the activity is created; the rest keep Russian to German. translate() types into
 * etInput, presses Enter and waits through awaitTranslation(). Views are checked with text() and
 * visible() from AppTestSupport, and the expected outputs, such as "Дом" for "Haus", are what the
 * server answers.
 */
package com.altefen.translator.ui;

import static com.altefen.translator.ui.AppTestSupport.awaitTranslation;
import static com.altefen.translator.ui.AppTestSupport.start;
import static com.altefen.translator.ui.AppTestSupport.text;
import static com.altefen.translator.ui.AppTestSupport.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;

import com.altefen.rude.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import common.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application for this test; its clipboard feeds paste and is read after copy.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    /**
     * Static, so the server is up before any test instance runs; AppTestSupport skips the start if
     * it is already running.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    private MainActivity startGermanToRussian(Intent intent) {
        // The activity reads the stored direction when it is created, so the swap has to come
        // first.
        AppSettings.swapLanguage(app);
        return start(intent);
    }

    private static void translate(Activity activity, String text) throws InterruptedException {
        EditText input = activity.findViewById(R.id.etInput);
        input.setText(text);
        // Only the ACTION_DOWN of Enter is sent, and that alone starts a translation.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitTranslation(activity);
    }

    private static int icon(Activity activity) {
        // Robolectric records which drawable resource built the image, which tells z_paste from
        // z_close.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btnCleanPaste)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The ad view stays hidden and the house banner shows in its place; tapping the banner starts
     * a view of the store URL.
     */
    @Test
    public void opensWithStoredLabelsAndHouseBannerWhenBannerFails() {
        MainActivity activity = startGermanToRussian(new Intent(Intent.ACTION_MAIN));
        assertEquals("German", text(activity, R.id.tvlang1));
        assertEquals("Russian", text(activity, R.id.tvlang2));
        assertFalse(visible(activity, R.id.adView));
        assertTrue(visible(activity, R.id.tvHouseBanner));
        activity.findViewById(R.id.tvHouseBanner).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.translator",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void enterTranslatesAndShowsResultButtons() throws InterruptedException {
        MainActivity activity = startGermanToRussian(new Intent(Intent.ACTION_MAIN));
        translate(activity, "Haus und Mutter");
        assertEquals("Дом и мать", text(activity, R.id.etOutput));
        // All four result buttons must appear once there is output.
        for (int id : new int[]{R.id.btnCopy, R.id.btnShare, R.id.btnSpeackInput, R.id.btnSpeackOutput}) {
            assertTrue(visible(activity, id));
        }
        assertFalse(visible(activity, R.id.progressBar1));
    }

    @Test
    public void swapStoresOtherDirectionTradesLabelsAndTranslatesAgain() throws InterruptedException {
        MainActivity activity = startGermanToRussian(new Intent(Intent.ACTION_MAIN));
        translate(activity, "мать");
        // Input and output alike in direction 1: the hint offers German; an edit hides it.
        assertTrue(visible(activity, R.id.llChangeTranslate));
        assertEquals("Translate to German", text(activity, R.id.btnChangeTranslate));
        ((EditText) activity.findViewById(R.id.etInput)).append(" ");
        assertFalse(visible(activity, R.id.llChangeTranslate));

        // The swap stores index 0, trades the labels and retranslates the edited input "мать " to
        // "Mutter ", keeping the trailing space.
        activity.findViewById(R.id.btnSwap).performClick();
        awaitTranslation(activity);
        assertEquals(0, AppSettings.getLanguageIndex(app));
        assertEquals("Russian", text(activity, R.id.tvlang1));
        assertEquals("German", text(activity, R.id.tvlang2));
        assertEquals("Mutter ", text(activity, R.id.etOutput));
    }

    @Test
    public void textAlreadyInTargetLanguageOffersSwapAndTapSwaps() throws InterruptedException {
        // With the default direction, Russian to German, German input makes the hint offer
        // Russian.
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        translate(activity, "Haus und Mutter");
        assertTrue(visible(activity, R.id.llChangeTranslate));
        assertEquals("Translate to Russian", text(activity, R.id.btnChangeTranslate));

        // Tapping the hint row swaps to index 1, retranslates the same input and hides the hint.
        activity.findViewById(R.id.llChangeTranslate).performClick();
        awaitTranslation(activity);
        assertEquals(1, AppSettings.getLanguageIndex(app));
        assertEquals("Дом и мать", text(activity, R.id.etOutput));
        assertFalse(visible(activity, R.id.llChangeTranslate));
    }

    @Test
    public void cleanPastePastesAndTranslatesOrClears() throws InterruptedException {
        MainActivity activity = startGermanToRussian(new Intent(Intent.ACTION_MAIN));
        // Empty input shows the paste icon.
        assertEquals(R.drawable.z_paste, icon(activity));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Haus"));
        // With the input empty, the button pastes the clipboard and translates it; once the input
        // is set, it turns into a close button.
        activity.findViewById(R.id.btnCleanPaste).performClick();
        awaitTranslation(activity);
        assertEquals("Haus", text(activity, R.id.etInput));
        assertEquals("Дом", text(activity, R.id.etOutput));
        assertEquals(R.drawable.z_close, icon(activity));

        // The second click clears input and output synchronously, so no wait is needed; it also
        // hides the result buttons and restores the paste icon.
        activity.findViewById(R.id.btnCleanPaste).performClick();
        assertEquals("", text(activity, R.id.etInput));
        assertEquals("", text(activity, R.id.etOutput));
        assertFalse(visible(activity, R.id.btnCopy));
        assertEquals(R.drawable.z_paste, icon(activity));
    }

    @Test
    public void pasteAtCursorInsertsWithoutTranslating() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        EditText input = activity.findViewById(R.id.etInput);
        input.setText("Haus Mutter");
        // Puts the cursor after "Haus " at index 5, so inserting "und " gives "Haus und Mutter".
        input.setSelection(5);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "und "));
        activity.findViewById(R.id.btnPasteInfinity).performClick();
        assertEquals("Haus und Mutter", text(activity, R.id.etInput));
        // Pasting at the cursor starts no translation: no progress bar shows and the output stays
        // empty.
        assertFalse(visible(activity, R.id.progressBar1));
        assertEquals("", text(activity, R.id.etOutput));
    }

    @Test
    public void copyPutsOutputAndInputOnClipboard() throws InterruptedException {
        MainActivity activity = startGermanToRussian(new Intent(Intent.ACTION_MAIN));
        translate(activity, "Haus");
        // Copy puts the output on the clipboard and shows a Copied toast; the input copy button
        // copies the source text instead.
        activity.findViewById(R.id.btnCopy).performClick();
        assertEquals("Дом", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnCopyInput).performClick();
        assertEquals("Haus", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareStartsChooserWithOutput() throws InterruptedException {
        MainActivity activity = startGermanToRussian(new Intent(Intent.ACTION_MAIN));
        translate(activity, "Haus");
        activity.findViewById(R.id.btnShare).performClick();
        // Share goes through a chooser that wraps an ACTION_SEND intent carrying the output.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Дом", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voiceResultIsTranslatedAndMissingRecognizerShowsToast() throws InterruptedException {
        MainActivity activity = startGermanToRussian(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.btnVoiceSearch).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        // The recognition language follows the source language, which is German in direction 1.
        assertEquals("de", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("Mutter", "Butter")));
        // Only the first of several results is used: "Mutter", not "Butter".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        awaitTranslation(activity);
        assertEquals("Mutter", text(activity, R.id.etInput));
        assertEquals("Мать", text(activity, R.id.etOutput));

        // Makes Robolectric resolve started intents against installed activities; with no
        // recognizer, the app shows the install_google_search toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.btnVoiceSearch).performClick();
        assertEquals(app.getString(R.string.install_google_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedAndSelectedTextIsTranslated() throws InterruptedException {
        // Shared plain text starts the activity with that text as input and translates it at once.
        MainActivity shared = startGermanToRussian(new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Haus"));
        awaitTranslation(shared);
        assertEquals("Haus", text(shared, R.id.etInput));
        assertEquals("Дом", text(shared, R.id.etOutput));

        // There is no second swap: the index 1 stored above still holds, so "Mutter" goes German
        // to Russian.
        MainActivity selected = start(new Intent(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "Mutter"));
        awaitTranslation(selected);
        assertEquals("Мать", text(selected, R.id.etOutput));
    }

    @Test
    public void resultButtonsKeepVisibilityAcrossRecreation() throws InterruptedException {
        AppSettings.swapLanguage(app);
        // Built through a controller, so the same activity can be recreated as on a configuration
        // change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        translate(controller.get(), "Haus");
        MainActivity recreated = controller.recreate().get();
        assertTrue(visible(recreated, R.id.btnCopy));
        assertTrue(visible(recreated, R.id.btnShare));
        assertTrue(visible(recreated, R.id.btnSpeackOutput));
        // After a translation, the result buttons stay visible across recreation while the search
        // button stays hidden.
        assertFalse(visible(recreated, R.id.btnSearch));
    }
}
