/*
 * Robolectric unit tests of the app's small rules. They cover where TextSplitter cuts text, how
 * TextSimilarity scores two strings, that a cancelled BackgroundTask never reaches onPostExecute,
 * and that TranslationClient gives an empty string when no server answers.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import common.BackgroundTask;
import common.TextSimilarity;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void splitterCutsAfterSentenceEndThenSpaceThenAtMax() {
        // "One." is cut at its full stop. Of " Two three four" (15 > 10), the cut falls after the
        // last space within 10 characters, giving " Two " with the space kept, and "three four"
        // fits in 10. With no space, "abcdefghijk" is cut hard every 5. The newline after "Ja!"
        // stays with the first piece.
        assertEquals(Arrays.asList("One.", " Two ", "three four"), TextSplitter.split("One. Two three four", 10));
        assertEquals(Arrays.asList("abcde", "fghij", "k"), TextSplitter.split("abcdefghijk", 5));
        assertEquals(Arrays.asList("Ja!\n", "Nein"), TextSplitter.split("Ja!\nNein", 5));
        assertTrue(TextSplitter.split("", 300).isEmpty());
    }

    @Test
    public void similarityIsOneLessEditShareOfLongerText() {
        // Two empty strings score 1, so an empty longer text must not cause a division by zero.
        assertEquals(1, TextSimilarity.similarity("", ""), 0);
        // One substitution over a longer length of 4 gives 1 - 1/4 = 0.75. "Ha" needs two edits,
        // so 1 - 2/4 = 0.5. "abc" to "xyz" needs 3 of 3, so 0.
        assertEquals(0.75, TextSimilarity.similarity("Haus", "Maus"), 1e-9);
        assertEquals(0.5, TextSimilarity.similarity("Haus", "Ha"), 1e-9);
        assertEquals(0, TextSimilarity.similarity("abc", "xyz"), 0);
    }

    @Test
    public void cancelledTaskPostsNothing() throws InterruptedException {
        boolean[] posted = new boolean[2];
        for (int run = 0; run < 2; run++) {
            // The anonymous class can capture only an effectively final variable, so the loop
            // counter is copied.
            int index = run;
            CountDownLatch done = new CountDownLatch(1);
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void doInBackground() {
                    done.countDown();
                }

                @Override
                public void onPostExecute() {
                    posted[index] = true;
                }
            };
            task.execute();
            // Run 0 is left alone and must post. Run 1 is cancelled right after starting, and the
            // latch shows doInBackground still ran.
            if (run == 1) task.cancel();
            assertTrue(done.await(5, TimeUnit.SECONDS));
            // The pause gives the background thread time to post to the main looper; idle() then
            // runs whatever was posted.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(posted[0]);
        assertFalse(posted[1]);
    }

    @Test
    public void translationIsEmptyWhenNoServiceAnswers() throws Exception {
        String server = System.getProperty("translator.server");
        // Port 0 makes the system pick a free port, which is closed again at the end of the try
        // block, so connections to it are refused.
        try (ServerSocket unused = new ServerSocket(0)) {
            // Free again once closed: nothing listens there.
            System.setProperty("translator.server", "http://localhost:" + unused.getLocalPort());
        }
        try {
            assertEquals("", TranslationClient.translate("Haus", "de", "ru"));
        } finally {
            // The earlier value is put back, or the property is cleared if none was set, so later
            // tests see the server they expect.
            if (server == null) System.clearProperty("translator.server");
            else System.setProperty("translator.server", server);
        }
    }
}
