/*
 * Helpers shared by the UI tests. startServer() launches the translation server once per JVM as a
 * child java process and points TranslationClient at it through translator.server. start() builds
 * a resumed MainActivity. awaitTranslation() pumps the main looper until the progress bar hides.
 */
package com.altefen.translator.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.altefen.rude.R;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the service stand-in once, on a free port, and points the app at it. */
    static synchronized void startServer() throws Exception {
        // The property doubles as the started flag, so later test classes reuse the running
        // server.
        if (System.getProperty("translator.server") != null) return;
        int port;
        // Port 0 asks the OS for a free port, which is released here so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the server's source file directly on the JVM that runs the tests; its stderr goes
        // to the test output.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/TranslationServer.java", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Kills the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Its one line on stdout says that it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Set only after the ready line, so no request goes out before the server listens.
        System.setProperty("translator.server", "http://localhost:" + port);
    }

    static MainActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the running translation has come back. */
    static void awaitTranslation(Activity activity) throws InterruptedException {
        View progressBar = activity.findViewById(R.id.progressBar1);
        // At most 500 rounds of 20 ms, about 10 s; on timeout it returns without failing, and the
        // next assertion catches the problem.
        for (int i = 0; i < 500 && progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            // Sleeping lets the worker thread finish, and idling runs the posted onPostExecute
            // that hides the progress bar.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
