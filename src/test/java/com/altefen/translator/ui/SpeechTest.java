/*
 * Robolectric tests of MainActivity's speak and clean buttons against one AudioPlayer. Before each
 * test, translate() resets the player singleton and makes every media source 1000 ms long. It then
 * swaps the language pair, starts the activity, enters a long German text and waits for its
 * translation. Each test calls speak(), which clicks a button and joins the activity's worker
 * threads, so synthesis and queueing are finished before any assertion. playFor() then advances
 * the main looper's clock in 1000 ms steps, so a test can see each piece complete and the next one
 * start.
 */
package com.altefen.translator.ui;

import static com.altefen.translator.ui.AppTestSupport.awaitTranslation;
import static com.altefen.translator.ui.AppTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.altefen.rude.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import audio.AudioPlayer;
import common.AppSettings;
import services.SpeechClient;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    /**
     * Under the Robolectric runner each test gets a new Application, so the player below has to be
     * rebuilt for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioPlayer player;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @Before
    public void translate() throws Exception {
        // One player per app: make it anew for this test's app, as the app's process would.
        Field instance = AudioPlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With a null target, Field.set writes the static field, so the next call gets its player
        // while the field is empty.
        instance.set(null, null);
        player = AudioPlayer.getInstance(app);
        // The argument is MediaInfo(duration, preparationDelay), so every source the shadow player
        // opens lasts exactly 1000 ms and is ready at once; the playFor(1000) steps in the tests
        // depend on this length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppSettings.swapLanguage(app);
        activity = start(new Intent(Intent.ACTION_MAIN));
        EditText input = activity.findViewById(R.id.etInput);
        // 17 characters times 15 gives 255, long enough to be spoken as two pieces, as
        // longTextPlaysFirstPieceThenQueuedOne asserts.
        input.setText("Haus und Mutter. ".repeat(15));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitTranslation(activity);
    }

    /** Waits for the speak button's thread to have synthesized and handed on every piece. */
    private void speak(int button) throws InterruptedException {
        // The click only starts the work; the joins below are what make it finish before the
        // assertions.
        activity.findViewById(button).performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // thread.getClass() is the Thread subclass, so only threads declared inside
            // MainActivity (names like MainActivity$1) match; each is waited for at most 30 s.
            if (thread.getClass().getName().startsWith(MainActivity.class.getName() + "$")) thread.join(30000);
        }
    }

    private static void playFor(int millis) {
        // idleFor moves the looper clock forward and runs whatever comes due, which includes the
        // shadow player's completion after its 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void outputIsSpokenInOutputLanguage() throws Exception {
        speak(R.id.btnSpeackOutput);
        assertTrue(player.isPlaying());
        byte[] played = Files.readAllBytes(new File(app.getCacheDir(), "speech.wav").toPath());
        // The cached file must match a fresh synthesis of the output text in "ru" byte for byte,
        // which needs the server started in startServer to answer the same way both times.
        assertArrayEquals(SpeechClient.synthesize("ru", AppTestSupport.text(activity, R.id.etOutput)), played);
    }

    @Test
    public void longTextPlaysFirstPieceThenQueuedOne() throws InterruptedException {
        speak(R.id.btnSpeackInput);
        assertTrue(player.isPlaying());
        // After 1000 ms the first piece completes and the queued one starts, so playback
        // continues.
        playFor(1000);
        assertTrue(player.isPlaying());
        // The second piece completes with nothing left queued; this shows the text became exactly
        // two pieces.
        playFor(1000);
        assertFalse(player.isPlaying());
    }

    @Test
    public void cleanStopsPlaybackAndDropsQueue() throws InterruptedException {
        speak(R.id.btnSpeackInput);
        activity.findViewById(R.id.btnCleanPaste).performClick();
        assertFalse(player.isPlaying());
        // Idling past the point where the queued piece would have started shows that the queue was
        // emptied as well as stopped.
        playFor(1000);
        assertFalse(player.isPlaying());
    }
}
