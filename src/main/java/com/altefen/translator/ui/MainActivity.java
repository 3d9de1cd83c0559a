/*
 * Runs the Russian–German translation screen. Text reaches inputEdit by typing, paste, a share
 * intent, the process-text action or voice recognition. translateText then starts a BackgroundTask
 * that splits the text, sends each piece to TranslationClient in the direction chosen by
 * languageIndex, and appends each result to outputText on the main thread. languageIndex is loaded
 * in onCreate and afterwards changed only by swapLanguages, which persists the swap and
 * retranslates any input. speakText synthesizes pieces on its own thread into the shared
 * AudioPlayer. Ads are requested from onStart, an interstitial is offered on a translation
 * counter, and onCreate picks a rate or remove-ads prompt from stored flags.
 */
package com.altefen.translator.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.altefen.rude.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import l1.f_2;
import l1.j_2;
import l1.k_2;

import audio.AudioPlayer;

import common.AdSwitchHelper;
import common.AppSettings;
import common.BackgroundTask;
import common.TextSimilarity;

import services.AdFallback;
import services.SpeechClient;
import services.TextSplitter;
import services.TranslationClient;

import u1.a_2;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    private EditText inputEdit;
    private ImageButton cleanPasteButton;
    private ActivityResultLauncher<Intent> speechLauncher;
    private ImageButton copyButton;
    private ImageButton speakInputButton;
    private ImageButton speakOutputButton;
    private ImageButton shareButton, searchButton;
    private ImageButton copyInputButton;
    private LinearLayout changeTranslateLayout;
    private Button changeTranslateButton;
    private TextView outputText;
    private ProgressBar progressBar;
    private ImageButton swapButton;
    private TextView langOneText, langTwoText;
    /**
     * Store page opened by openStorePage and by the remove-ads drawer item, and also handed to
     * AdSwitchHelper at the end of onCreate.
     */
    private final String storeUrl = "https://play.google.com/store/apps/details?id=com.example.translator";
    /**
     * Set by callback b in loadInterstitialAd and reset to null when the content is dismissed,
     * fails to show or fails to load; showInterstitialAd acts only while it is non-null.
     */
    private a_2 interstitialAd;
    /**
     * Fetched once in onCreate and used only by the clean branch of onClick; hideKeyboard and
     * showKeyboard look the service up again themselves.
     */
    private InputMethodManager inputMethodManager;

    /**
     * 0 - Russian to German
     * 1 - German to Russian */
    private int languageIndex;
    /**
     * Hidden at the start of loadBannerAd and made visible only from the listener callback p.
     */
    private AdView adView;

    /**
     * Most recent translation task, kept so that clearTranslation can cancel it before
     * translateText replaces it.
     */
    private BackgroundTask translator;

    // Translations counted towards showing the next interstitial ad
    int adCounter = 5;

    /**
     * Shows the change-direction hint when the output reads much like the input, for example text
     * already typed in the target language that comes back nearly unchanged. Both strings are cut
     * to their first 100 characters before TextSimilarity scores them, so only their openings are
     * compared. A score above 0.7 shows llChangeTranslate, and a click on it in onClick swaps the
     * languages. Called from onPostExecute; onTextChanged hides the hint again on any edit.
     */
    private void updateChangeTranslateHint() {
        String input = inputEdit.getText().toString();
        String output = outputText.getText().toString();

        if (input.length() > 100) {
            input = input.substring(0, 100);
        }

        if (output.length() > 100) {
            output = output.substring(0, 100);
        }

        double value = TextSimilarity.similarity(input, output);
        if (value > 0.7) {
            changeTranslateLayout.setVisibility(View.VISIBLE);

            if (languageIndex == 0) changeTranslateButton.setText(R.string.translate_to_1);
            else changeTranslateButton.setText(R.string.translate_to_2);
        } else changeTranslateLayout.setVisibility(View.GONE);
    }


    private CharSequence readClipItemText(Context context, ClipData.Item clipItem) {
        CharSequence text = clipItem.getText();
        if (text != null) return text;

        Uri uri = clipItem.getUri();
        if (uri == null) {
            Intent intent = clipItem.getIntent();
            return intent != null ? intent.toUri(Intent.URI_INTENT_SCHEME) : "";
        }

        // Read the URI.
        FileInputStream is = null;
        try {
            AssetFileDescriptor afd =
                    context.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
            is = afd.createInputStream();
            InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
            StringBuilder builder = new StringBuilder(128);
            char[] buffer = new char[8192];
            int len;
            // read returns -1 at the end of the stream, so the loop stops on any count that is not
            // above zero; each pass appends up to 8192 characters as they arrive.
            while ((len = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, len);
            }
            return builder.toString();
        } catch (FileNotFoundException e) {
            // Ignore.
        } catch (IOException e) {
            // Return a representation of the error.
            return e.toString();
        } finally {
            // The stream is closed in finally, so it is released on success and on both error
            // paths; is stays null if opening failed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a FileNotFoundException, because the success path and the IOException
        // path both return earlier.
        return uri.toString();
    }

    /**********************
     * Admob ads
     *****/
    private void loadBannerAd() {
        // Hides the banner until a load succeeds, then registers the listener and requests an ad.
        // Called from every onStart, so each return to the screen makes a new request.
        adView.setVisibility(View.GONE);


        try {

            // Each callback drives visibility itself. f, which receives the error and logs
            // onAdFailedToLoad, shows AdFallback and still starts an interstitial load. r hides
            // the banner again. p shows it and also loads an interstitial. As a result, an
            // interstitial request follows either outcome of the banner request.
            adView.setAdListener(new l1.c_2() {
                @Override
                public void f(k_2 adError) {
                    loadInterstitialAd();
                    Log.i("GoogleAds", "onAdFailedToLoad");
                    AdFallback.show(MainActivity.this);
                }

                @Override
                public void r() {
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void p() {
                    try {
                        adView.setVisibility(View.VISIBLE);
                        loadInterstitialAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The built request is passed to the view to start loading; the outer catch keeps any
            // exception from listener setup or the request out of onStart.
            f_2 adRequest = new f_2.a_2().c();
            adView.b(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an interstitial with the unit id from resources and stores it when callback b
     * delivers it. Before storing it, b attaches a j_2 callback that clears the field on each
     * outcome, and in one case asks for a new one. A load failure in callback a only clears the
     * field, so nothing is retried until the banner callbacks run again.
     */
    private void loadInterstitialAd() {
        f_2 adRequest = new f_2.a_2().c();

        a_2.b(this, getString(R.string.admob_interstitial_id), adRequest, new u1.b_2() {
            @Override
            public void b(@NonNull a_2 ad) {
                interstitialAd = ad;
                ad.c(new j_2() {
                    @Override
                    public void b() {
                        // Called when fullscreen content is dismissed.
                        interstitialAd = null;
                        // Reloading here keeps an ad on the way for the next time the counter in
                        // onPreExecute reaches its threshold.
                        loadInterstitialAd();
                    }

                    @Override
                    public void c(@NonNull l1.a_2 adError) {
                        // Called when fullscreen content failed to show.
                        // Be sure to set the ad variable to null so you
                        // don't show the ad a second time.

                        interstitialAd = null;
                    }

                    @Override
                    public void e() {
                        // Called when fullscreen content is shown.
                    }
                });
            }

            @Override
            public void a(@NonNull k_2 loadAdError) {
                interstitialAd = null;
            }
        });
    }

    /**
     * Shows the stored interstitial if one has loaded; otherwise it only logs. The caller in
     * onPreExecute still resets its counter, so the next attempt comes ten translations later.
     */
    private void showInterstitialAd() {
        try {
            if (interstitialAd != null) {
                interstitialAd.e(this);
            } else {
                Log.d("AdmobTag", "The interstitial ad wasn't ready yet.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After cancel, the isCancelled checks in doInBackground and appendResult drop any piece still
     * in flight, so it is not mixed into the output of the next run.
     */
    private void clearTranslation() {
        changeTranslateLayout.setVisibility(View.GONE);
        if (translator != null) translator.cancel();
    }

    /**
     * Plays the rotate animation on the swap button and swaps at once, without waiting for the
     * animation to finish. The swap button, the switcher row and the change-direction hint all use
     * it.
     */
    private void animateSwap() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        swapButton.startAnimation(animation);
        swapLanguages();
    }

    /**
     * Translate stuff
     */
    private void translateText(final String textToTranslate) {
        // Cancels any running task first, so only the newest request writes to outputText, then
        // builds and executes a fresh BackgroundTask. Output is streamed: each piece is appended
        // as soon as TranslationClient returns it, rather than after the whole text is done.
        clearTranslation();

        translator = new BackgroundTask() {
            @Override
            public void doInBackground() {
                // Index 0 translates ru to de and any other index de to ru, the same mapping
                // speakText and startVoiceSearch use.
                String l1 = "ru", l2 = "de";

                if (languageIndex == 0) {
                    l1 = "ru";
                    l2 = "de";
                } else {
                    l1 = "de";
                    l2 = "ru";
                }

                // Pieces are translated one at a time in order, so the output keeps the order of
                // the input; 300 is the limit passed to TextSplitter.
                ArrayList<String> textsToTranslate = TextSplitter.split(textToTranslate, 300);

                for (String text : textsToTranslate) {
                    // Checked before the request so that a cancelled task sends no more pieces,
                    // and again after it, because a newer task may replace this one while the call
                    // is running.
                    if (isCancelled()) break;

                    String result = TranslationClient.translate(text, l1, l2);
                    if (isCancelled()) break;

                    // Empty results are skipped. This guarantees that appendResult never gets an
                    // empty string, so prevResult always has a first character to capitalize.
                    if (result.length() > 0) {
                        try {
                            // Views may only be touched on the main thread, so each piece is
                            // posted there through runOnUiThread.
                            runOnUiThread(() -> appendResult(result));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onPreExecute() {
                // Resets the screen for a new run. The result buttons are hidden until the first
                // piece arrives, the output is emptied so appendResult starts from nothing, and
                // the spinner is shown. The ad counter rises once per translation here, not once
                // per piece.
                hideKeyboard();
                shareButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
                speakInputButton.setVisibility(View.GONE);
                speakOutputButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                outputText.setText("");
                progressBar.setVisibility(View.VISIBLE);

                adCounter++;

                // Example: after a reset to 0, ten more translations bring the count back to 10
                // and trigger the next attempt.
                if (adCounter >= 10) {
                    showInterstitialAd();
                    adCounter = 0;
                }
            }

            // Runs on the main thread for each non-empty piece. The first piece hides the spinner
            // and reveals copy and share. A speaker button appears only for a language that
            // AppSettings marks as speakable: speakInputButton checks the source index and
            // speakOutputButton the other one.
            private void appendResult(String result) {
                if (isCancelled()) return;

                progressBar.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);

                if (AppSettings.isSpeechSupported(languageIndex))
                    speakInputButton.setVisibility(View.VISIBLE);

                if (AppSettings.isSpeechSupported(AppSettings.getOtherLanguage(languageIndex)))
                    speakOutputButton.setVisibility(View.VISIBLE);

                // The new piece is appended to what is already shown; no separator is added
                // between pieces here.
                String prevResult = outputText.getText() + result;

                // If the first letter of the input text is upper case, then uppercase the first letter of the result too.

                if (inputEdit.getText().length() > 0) {
                    // An input whose first character equals its own upper case counts as
                    // capitalized. If the service returned привет for Hallo, Привет is shown,
                    // while for hallo the output stays as returned. Digits and punctuation also
                    // equal their upper case, so input such as 3 Äpfel capitalizes the output too.
                    // The whole accumulated text is rechecked on every piece, but only its first
                    // character can change.
                    String inputUpper = inputEdit.getText().toString().substring(0, 1).toUpperCase(Locale.getDefault());
                    String inputStart = inputEdit.getText().toString().substring(0, 1);

                    if (inputUpper.equals(inputStart)) {
                        prevResult = Character.toString(prevResult.charAt(0)).toUpperCase(Locale.getDefault()) + prevResult.substring(1);
                    }
                }

                outputText.setText(prevResult);
            }

            @Override
            public void onPostExecute() {
                // Hides the spinner even when no piece came back, then runs
                // updateChangeTranslateHint, which compares the output now shown with the input.
                progressBar.setVisibility(View.INVISIBLE);
                updateChangeTranslateHint();
            }
        };

        translator.execute();
    }


    /**
     * Input listeners
     */

    private boolean onInputKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter starts a translation. Returning true consumes that event even
        // when the input is empty, so it does not reach the EditText. Every other key, including
        // the key-up of Enter, returns false and is handled normally.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            String textToTranslate = inputEdit.getText().toString();

            if (textToTranslate.length() != 0)
                translateText(textToTranslate);
            return true;
        }
        return false;
    }


    /**************************
     * Keyboard
     **********************/

    private void hideKeyboard() {
        // The window token of inputEdit identifies the window whose keyboard is closed. Called at
        // the start of every translation; a missing service is simply skipped.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm != null) {
            // Focus is requested first because showSoftInput applies to the focused view. onCreate
            // runs this through postDelayed after 200 ms when the keyboard setting is on.
            inputEdit.requestFocus();
            imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**************************
     * Click listeners
     **********************/
    private void onSwapClicked(View v) {
        animateSwap();
    }

    /**
     * Tapping the whole switcher row does the same as tapping the swap button.
     */
    private void onSwitchLayoutClicked(View v) {
        animateSwap();
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**************************
     * Google Rate Dialog
     **********************/

    private Boolean shouldShowRateDialog() {
        // The stored time and the current time are both in epoch seconds, and the dialog is due
        // once the stored moment has passed.
        return AppSettings.getNextRateTime(this) < (System.currentTimeMillis() / 1000);
    }

    private void postponeRateDialog() {
        // Pushes the next prompt 24 × 60 × 60 = 86,400 seconds, one day, past now; pressing
        // Another time at second 1,000,000 stores 1,086,400.
        AppSettings.setNextRateTime(this, (System.currentTimeMillis() / 1000) + (24 * 60 * 60));
    }

    private void openRatePage() {
        // The flag is set before the store is opened, so the rate prompt does not return even if
        // no store app takes the intent. On later launches onCreate moves on to the remove-ads
        // prompt instead.
        AppSettings.setRated(this, true);

        String packageName = getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses the running app's own package name, so the link follows the id the app is installed
        // under.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app store on the device handles market:// links; stay on the screen.
        }

    }

    private void onRateClicked(DialogInterface dialog, int which) {
        openRatePage();
    }

    private void onRateDeclined(DialogInterface dialog, int which) {
        // Declining sets the same flag as rating, so either answer ends the rate prompt; only
        // Another time keeps it alive.
        AppSettings.setRated(this, true);
    }

    private void onRateLater(DialogInterface dialog, int which) {
        postponeRateDialog();
    }

    /**
     * Builds the prompt with a custom TextView body. Its padding is 8 dp converted to pixels, for
     * example 16 px on a screen with density 2.0. The three buttons lead to the rate, decline and
     * postpone handlers.
     */
    private void showRateDialog() {
        int DIALOGO_PADDING = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final TextView message = new TextView(this);

        message.setTextSize(18);
        message.setTextColor(Color.BLACK);
        message.setPadding(DIALOGO_PADDING, DIALOGO_PADDING, DIALOGO_PADDING, DIALOGO_PADDING);

        message.setText("\nPlease, rate our app! We appreciate your comments.\n★★★★★\n");
        message.setGravity(Gravity.CENTER_HORIZONTAL);

        builder.setView(message);

        builder.setTitle("Do you like this app?");
        builder.setPositiveButton(Html.fromHtml("<b>Rate<b>"), (dialog, which) -> onRateClicked(dialog, which));
        builder.setNegativeButton("No, thank you", (dialog, which) -> onRateDeclined(dialog, which));
        builder.setNeutralButton("Another time", (dialog, which) -> onRateLater(dialog, which));

        builder.show();
    }

    /**************************
     * Pay to remove ads dialog
     **********************/
    private void openStorePage() {
        // Opens the store page, then records that the remove-ads question was handled. Both
        // onRemoveAdsConfirmed and the drawer item come here.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
        startActivity(browse);

        AppSettings.setRemoveAdsAsked(this, true);
    }

    private void onRemoveAdsConfirmed(DialogInterface dialog, int which) {
        openStorePage();
        dialog.dismiss();
    }

    private void onRemoveAdsDeclined(DialogInterface dialog, int which) {
        // Saying no sets the same flag as saying yes, so either button stops onCreate from asking
        // again.
        AppSettings.setRemoveAdsAsked(this, true);
        dialog.dismiss();
    }

    /********************
     * Dialogs
     ******/
    private void showRemoveAdsDialog() {
        // Asked from onCreate only after the rate prompt has been answered; the title appends a
        // question mark to the remove_ads string.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.remove_ads)+"?");
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onRemoveAdsConfirmed(dialog, which));


        builder.setNegativeButton(android.R.string.no, (dialog, which) -> onRemoveAdsDeclined(dialog, which));

        AlertDialog alert = builder.create();
        alert.show();
    }

    ///////////////////////////////
    /// TTS
    //////////////////////////////

    private void speakText(int inputOrOutput)  /* 0 - input, 1 - output*/ {
        // Reads aloud the input for 0 or the output for any other value. The language comes from
        // AppSettings rather than languageIndex: index 1 speaks input in de and output in ru, and
        // every other index speaks input in ru and output in de, the same mapping translateText
        // uses.
        try {
            String message;
            String language = "ru";

            if (inputOrOutput == 0) {
                message = inputEdit.getText().toString();
                if (AppSettings.getLanguageIndex(MainActivity.this) == 1)
                    language = "de";
            } else {
                message = outputText.getText().toString();

                if (AppSettings.getLanguageIndex(MainActivity.this) != 1)
                    language = "de";
            }

            // Speech is requested piece by piece with a limit of 200, so the first piece can play
            // while later ones are still being synthesized.
            final ArrayList<String> texts = TextSplitter.split(message, 200);

            final String lang = language;

            // Synthesis runs on a separate thread, off the main thread. The thread first stops
            // anything still playing, so a new request replaces the old audio instead of joining
            // it.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    AudioPlayer.getInstance(MainActivity.this).stop();

                    for (String text : texts) {
                        byte[] result = SpeechClient.synthesize(lang, text);
                        // A piece that arrives while audio is playing is queued behind it; if
                        // playback has already ended, the piece starts at once. Either way the
                        // pieces are heard in order.
                        if (AudioPlayer.getInstance(MainActivity.this).isPlaying()) {
                            AudioPlayer.getInstance(MainActivity.this).enqueue(result);
                        } else {
                            AudioPlayer.getInstance(MainActivity.this).play(result);
                        }
                    }
                }
            };

            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////
    /// Clipboard
    /////////////////////////////

    private String readClipboardText(Context context) {
        // Only the first item of the primary clip is used. With no clipboard service or an empty
        // clipboard the result is an empty string, which callers treat as nothing to paste.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
        if (clip != null) {
            ClipData.Item item = clip.getItemAt(0);
            return readClipItemText(context, item).toString();
        }

        return "";
    }

    ///////////////////
    // Click listeners
    //////////////////

    @Override
    public void onClick(View v) {
        // Handles every view registered with this activity as its listener by comparing ids in
        // turn; the swap button and the switcher row use their own method references instead.
        ClipboardManager clipboard;

        ClipData clip;
        if (R.id.btnCopy == v.getId()) {
            clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip = ClipData.newPlainText("text label", outputText.getText().toString());

            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }

            showToast(getResources().getString(R.string.copy));
        } else if (R.id.btnShare == v.getId()) {
            String output = outputText.getText().toString();
            // Sharing is skipped while the output is empty; the chooser lets the user pick the
            // target app.
            if (output.length() > 0) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, output);
                startActivity(Intent.createChooser(sendIntent, ""));
            }
        } else if (R.id.btnCleanPaste == v.getId()) {
            // One button has two roles, matching the icon set in onTextChanged: with input present
            // it clears, and with empty input it pastes and translates. Audio is stopped first in
            // both cases.
            AudioPlayer.getInstance(MainActivity.this).stop();
            if (inputEdit.getText().length() != 0) {
                // clean
                clearTranslation();
                shareButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
                speakInputButton.setVisibility(View.GONE);
                speakOutputButton.setVisibility(View.GONE);

                inputEdit.setText("");
                outputText.setText("");
                inputEdit.requestFocus();

                // Reopens the keyboard on the refocused empty field.
                if (inputMethodManager != null)
                    inputMethodManager.showSoftInput(inputEdit, 0);
            } else {
                // Paste
                String textToTranslate = readClipboardText(this);

                // Pasted text fills the empty input and is translated at once, unlike
                // btnPasteInfinity, which only inserts.
                if (textToTranslate.length() > 0) {
                    inputEdit.setText(textToTranslate);
                    translateText(textToTranslate);
                }
            }


        } else if (R.id.btnVoiceSearch == v.getId()) {
            startVoiceSearch();
        } else if (R.id.btnSpeackInput == v.getId()) {
            speakText(0);
        } else if (R.id.btnCopyInput == v.getId()) {
            clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip = ClipData.newPlainText("text label", inputEdit.getText().toString());

            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }

            showToast(getResources().getString(R.string.copy));
        } else if (R.id.btnPasteInfinity == v.getId()) {
            AudioPlayer.getInstance(MainActivity.this).stop();
            String text = readClipboardText(this);
            if (text.length() > 0) {
                // Inserts at the caret without translating. getSelectionStart gives the caret, or
                // the start of a selection, so a selected range is kept and the new text goes
                // before it.
                inputEdit.getText().insert(inputEdit.getSelectionStart(), text);
            }
        } else if (R.id.btnSpeackOutput == v.getId()) {

            speakText(1);
        } else if (R.id.btnSearch == v.getId()) {

            String input = inputEdit.getText().toString();
            if (input.length() > 0) {
                translateText(input);
            }
        } else if (R.id.llChangeTranslate == v.getId()) {
            // The hint row swaps the direction, and swapLanguages retranslates the current input
            // in the new direction.
            animateSwap();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The rate entry also marks the app as rated and the remove-ads entry marks the question
        // as asked, because they use the same helpers as the dialogs.
        int id = item.getItemId();

        Intent intent;
        if (id == R.id.nav_rate) {
            openRatePage();
        } else if (id == R.id.nav_remove_ads) {
            openStorePage();
        } else if (id == R.id.nav_settings) {
            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_privacy_policy) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.privacy_policy_url)));
            startActivity(intent);
        }

        // The drawer is closed for every item, including unknown ids, and returning true marks the
        // selection as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it fall
        // through to the default behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /////////////////////////////////
    /// Swap
    /// ///////////////////////////

    private void swapLanguages() {
        // The stored setting is swapped first and languageIndex is reread from it, so
        // translateText below already uses the new direction.
        AppSettings.swapLanguage(this);
        languageIndex = AppSettings.getLanguageIndex(this);

        // Only non-empty input is retranslated; with empty input only the labels change.
        if (inputEdit.getText().toString().length() > 0) {
            translateText(inputEdit.getText().toString());
        }

        Animation slide = new TranslateAnimation(0, 100, 0, 0);

        slide.setDuration(150);
        slide.setFillAfter(true);
        langOneText.startAnimation(slide);

        Animation slide2 = new TranslateAnimation(0, -100, 0, 0);
        slide2.setDuration(150);
        slide2.setFillAfter(true);
        langTwoText.startAnimation(slide2);

        // The label texts are exchanged so that langOneText keeps naming the source language, as
        // onCreate sets it for each index.
        String temp = langOneText.getText().toString();
        langOneText.setText(langTwoText.getText().toString());
        langTwoText.setText(temp);

        Animation slide3 = new TranslateAnimation(100, 0, 0, 0);
        slide3.setDuration(150);
        slide3.setFillAfter(true);
        langOneText.startAnimation(slide3);

        Animation slide4 = new TranslateAnimation(-100, 0, 0, 0);
        slide4.setDuration(150);
        slide4.setFillAfter(true);
        langTwoText.startAnimation(slide4);
    }

    /////////////////
    /// Process text
    /// ///////////////////////////

    private void handleProcessText() {
        // EXTRA_PROCESS_TEXT exists only from API 23, so older devices skip this. The text comes
        // from the intent that started the activity, as when the app is picked from a
        // text-selection menu, and is translated at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);

            if (text != null) {
                inputEdit.setText(text.toString());
                translateText(text.toString());
            }
        }


    }

    ///////////////////////////////
    /// Voice search
    /// ///////////////////////////
    private void startVoiceSearch() {
        // The recognition language follows languageIndex: ru for index 0 and de otherwise, the
        // same source language that translateText uses.
        String language;
        if (languageIndex == 0) {
            language = "ru";
        } else {
            language = "de";
        }
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, language);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);

        // speechLauncher is registered in onCreate. With no recognizer app the launch throws
        // ActivityNotFoundException, and a toast with the install_google_search string is shown
        // instead.
        try {
            if (speechLauncher != null) {
                speechLauncher.launch(recognizerIntent);
            }
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.install_google_search));
        }
    }

    ////////////////////////////////
    ////////////Activity Result API
    /////////////////////////////////

    private void registerSpeechLauncher() {
        // registerForActivityResult must be called before the activity is started, which is why
        // onCreate calls this. The callback acts only on RESULT_OK with data; the recognized text
        // fills the input and is translated like typed text.
        speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    // Only the first match is translated.
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (matches != null) {
                        String textToTranslate = matches.get(0);
                        if (textToTranslate.length() > 0) {
                            inputEdit.setText(textToTranslate);
                            translateText(textToTranslate);
                        }
                    }
                }
            }
        });
    }

    ////////////////////////////////
    ////////////Share activity
    /////////////////////////////////

    private void handleSharedText(Intent intent) {
        // Called from onCreate for ACTION_SEND with type text/plain; a missing EXTRA_TEXT leaves
        // the screen untouched.
        String textToTranslate = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (textToTranslate != null) {
            inputEdit.setText(textToTranslate);
            translateText(textToTranslate);
        }
    }


    ///////////////////////////////////
    //////////Activity
    /////////////////////////////////////
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"WrongViewCast", "CutPasteId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before any listener or setting touches them, the speech launcher is
        // registered while the activity is still being created, and incoming intents are handled
        // only after the views and listeners exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // While this screen is in front, the volume keys adjust the music stream rather than the
        // ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        inputEdit = findViewById(R.id.etInput);
        cleanPasteButton = findViewById(R.id.btnCleanPaste);
        ImageButton voiceSearchButton = findViewById(R.id.btnVoiceSearch);
        speakInputButton = findViewById(R.id.btnSpeackInput);
        outputText = findViewById(R.id.etOutput);
        copyButton = findViewById(R.id.btnCopy);
        speakOutputButton = findViewById(R.id.btnSpeackOutput);
        shareButton = findViewById(R.id.btnShare);
        searchButton = findViewById(R.id.btnSearch);
        changeTranslateButton = findViewById(R.id.btnChangeTranslate);
        changeTranslateLayout = findViewById(R.id.llChangeTranslate);
        progressBar = findViewById(R.id.progressBar1);
        ImageButton pasteInfinityButton = findViewById(R.id.btnPasteInfinity);
        pasteInfinityButton.setOnClickListener(this);

        copyInputButton = findViewById(R.id.btnCopyInput);
        copyInputButton.setOnClickListener(this);

        langOneText = findViewById(R.id.tvlang1);
        langTwoText = findViewById(R.id.tvlang2);
        swapButton = findViewById(R.id.btnSwap);
        // The swap button and the switcher row use method references instead of onClick; both end
        // up in animateSwap.
        swapButton.setOnClickListener(this::onSwapClicked);

        LinearLayout switcher = findViewById(R.id.llSwitcher);
        switcher.setOnClickListener(this::onSwitchLayoutClicked);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Labels come from the stored index: 0 shows Russian then German, and anything else the
        // reverse, the same order swapLanguages keeps when it exchanges them.
        languageIndex = AppSettings.getLanguageIndex(this);

        if (languageIndex == 0) {
            langOneText.setText("Russian");
            langTwoText.setText("German");
        } else {
            langOneText.setText("German");
            langTwoText.setText("Russian");
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The result buttons stay hidden until appendResult reveals them; onRestoreInstanceState
        // may override this after the activity is recreated.
        copyButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        speakInputButton.setVisibility(View.GONE);
        speakOutputButton.setVisibility(View.GONE);

        copyButton.setOnClickListener(this);
        cleanPasteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        voiceSearchButton.setOnClickListener(this);
        speakInputButton.setOnClickListener(this);
        speakOutputButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        changeTranslateLayout.setOnClickListener(this);

        adView = findViewById(R.id.adView);

        // The watcher keeps the clean/paste icon, the translate button and the copy-input button
        // in step with whether the input is empty. It also hides the change-direction hint on any
        // edit, because the hint was judged on the old text.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (inputEdit.getText().toString().length() == 0) {
                    cleanPasteButton.setImageResource(R.drawable.z_paste);
                    searchButton.setVisibility(View.GONE);
                    copyInputButton.setVisibility(View.GONE);
                } else {
                    cleanPasteButton.setImageResource(R.drawable.z_close);
                    searchButton.setVisibility(View.VISIBLE);
                    copyInputButton.setVisibility(View.VISIBLE);
                }

                changeTranslateLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inputEdit.setOnKeyListener((view, i, keyEvent) -> onInputKey(view, i, keyEvent));


        registerSpeechLauncher();

        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only plain-text shares are translated; other types still open the screen but leave it
        // empty.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedText(intent);
            }
        }


        // Remove ads & rate dialogs
        if (!AppSettings.isRated(this)) {
            // The rate prompt comes first and repeats on later launches until it is answered,
            // subject to the one-day postponement. Only after that can the remove-ads prompt
            // appear, so at most one of the two shows per launch.
            if (shouldShowRateDialog()) showRateDialog();
        } else {
            if (!AppSettings.isRemoveAdsAsked(this))
                showRemoveAdsDialog();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Show keyboard
        if (AppSettings.isShowKeyboard(this))
            inputEdit.postDelayed(() -> showKeyboard(), 200);

        // Font size
        int textSize = AppSettings.getTextSize(this);

        // The same stored text size is applied to both the input and the output.
        inputEdit.setTextSize(textSize);
        outputText.setTextSize(textSize);

        handleProcessText();
        // Receives this activity and storeUrl; the new instance is not kept in a field.
        new AdSwitchHelper(this, storeUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the result buttons' visibilities in the order onSaveInstanceState wrote them:
        // speak input, search, copy, speak output, share. The values are raw View visibility
        // constants. An array shorter than five would throw partway through, and the catch would
        // then leave the remaining buttons as onCreate set them.
        super.onRestoreInstanceState(savedInstanceState);
        try {
            int[] values = savedInstanceState.getIntArray("values");
            // Restore UI state from the savedInstanceState.
            // This bundle has also been passed to onCreate.

            if (values != null && values.length > 0) {
                speakInputButton.setVisibility(values[0]);
                searchButton.setVisibility(values[1]);
                copyButton.setVisibility(values[2]);
                speakOutputButton.setVisibility(values[3]);
                shareButton.setVisibility(values[4]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.

        int[] values = new int[]{speakInputButton.getVisibility(), searchButton.getVisibility(), copyButton.getVisibility(), speakOutputButton.getVisibility(),
                shareButton.getVisibility()};
        // The order of this array is the contract with onRestoreInstanceState, which reads it back
        // under the same key.
        outState.putIntArray("values", values);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the banner, and through its callbacks an
        // interstitial, are requested again each time.
        loadBannerAd();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Speech stops whenever the screen is no longer visible.
        AudioPlayer.getInstance(MainActivity.this).stop();
    }
}
