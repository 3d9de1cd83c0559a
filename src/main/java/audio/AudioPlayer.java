/*
 * Plays audio clips through one MediaPlayer held by a single shared instance. play() writes the
 * bytes to a cache file and starts a new player at once, while enqueue() only stores clips. Each
 * player's completion listener calls playNext(), which frees the finished player and plays the
 * oldest queued clip, so the queue drains one clip per completion. The public methods and
 * playNext() are synchronized on the instance, which guards the player and the queue.
 */
package audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;

/** Plays audio clips one after another through MediaPlayer; one per app. */
public class AudioPlayer {
    /**
     * Created lazily by getInstance() and kept for the process; it stores the application context,
     * not the caller's, so an activity passed in is not held.
     */
    private static AudioPlayer instance;

    private final Context context;
    /**
     * Clips waiting for playNext(); first in, first out, so poll() returns the oldest.
     */
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    private MediaPlayer player;

    private AudioPlayer(Context context) {
        this.context = context;
    }

    public static synchronized AudioPlayer getInstance(Context context) {
        if (instance == null) instance = new AudioPlayer(context.getApplicationContext());
        return instance;
    }

    /** Plays the audio at once, in place of what is playing. */
    public synchronized void play(byte[] audio) {
        // Null or empty clips are ignored and leave the current playback running.
        if (audio == null || audio.length == 0) return;
        // Frees the previous player before the shared file speech.wav is overwritten, so only one
        // player at a time uses it.
        release();
        try {
            File file = new File(context.getCacheDir(), "speech.wav");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(audio);
            }
            player = new MediaPlayer();
            player.setDataSource(file.getPath());
            // Chains playback: when this clip ends, playNext() starts the next queued one.
            player.setOnCompletionListener(completed -> playNext());
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write or prepare failure the half-built player is freed, so isPlaying() reports
            // false; queued clips stay queued.
            release();
        }
    }

    /** Keeps the audio to play once what is playing, and what was queued before, has played. */
    public synchronized void enqueue(byte[] audio) {
        // Never starts playback by itself; a queued clip plays only after the current player
        // completes.
        if (audio != null && audio.length > 0) queue.add(audio);
    }

    public synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Stops playback and drops the queue. */
    public synchronized void stop() {
        queue.clear();
        release();
    }

    private synchronized void playNext() {
        release();
        // An empty queue leaves the player null, which ends the chain.
        byte[] next = queue.poll();
        if (next != null) play(next);
    }

    private void release() {
        if (player != null) {
            // Nulling after release keeps isPlaying() and later release() calls from touching a
            // released player.
            player.release();
            player = null;
        }
    }
}
