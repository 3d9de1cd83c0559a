// Stand-in for the device's launcher and share sheet: starts MainActivity under Robolectric as Android would, with
// MAIN/LAUNCHER, or with ACTION_SEND text/plain when -Dtext is given, waits for its translation and prints the screen.
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altefen.rude.R;
import com.altefen.translator.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        String text = System.getProperty("text");
        // Android's share sheet lets the user pick the target app; here MainActivity is always the
        // one started.
        Intent intent = text == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View progressBar = activity.findViewById(R.id.progressBar1);
        // Android's launcher returns once the activity starts, but this polls up to 300 × 100 ms
        // (30 s) while the progress bar shows.
        for (int i = 0; i < 300 && progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Languages: " + text(activity, R.id.tvlang1) + " -> " + text(activity, R.id.tvlang2));
        System.out.println("Input: " + text(activity, R.id.etInput));
        System.out.println("Output: " + text(activity, R.id.etOutput));
        StringBuilder buttons = new StringBuilder();
        listButtons(activity.findViewById(R.id.drawer_layout), buttons);
        System.out.println("Buttons:" + buttons);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) System.out.println("Dialog: " + shadowOf(dialog).getTitle());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void listButtons(View view, StringBuilder buttons) {
        if (!view.isShown()) return;
        if ((view instanceof ImageButton || view instanceof Button) && view.getId() != View.NO_ID) {
            buttons.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
            if (view instanceof Button) buttons.append(" \"").append(((Button) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) listButtons(((ViewGroup) view).getChildAt(i), buttons);
        }
    }
}
