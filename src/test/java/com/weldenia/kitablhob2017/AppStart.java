/*
 * A test-scope entry point. main runs the single JUnit test start through JUnitCore, so the app
 * can be launched from the command line and checked through its console output and PNG files.
 * start builds the dashboard and, if asked, opens one entry through a Host. show prints the
 * visible texts through the recursive printTexts, then draws the window's decor view into a bitmap
 * that is written to disk.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, under Robolectric (the Android host here): it opens the
 * dashboard, prints the texts its screen shows and saves a screenshot to target/dashboard.png.
 * With -Dopen=N it then taps the dashboard's entry N (0 is the first) and does the same for the
 * screen that opens, saved as target/screen.png.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.weldenia.kitablhob2017.AppStart -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * runClasses runs start under the Robolectric runner, and the process exits with 0 only if
     * that test passed.
     */
    public static void main(String[] args) {
        // Robolectric leaves a non-daemon thread behind, so the exit is explicit.
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host host = new Host();
        // setup() moves the activity through create, start and resume, so its views are laid out
        // before they are read and drawn.
        show(Robolectric.buildActivity(Dashboard.class).setup().get(), "target/dashboard.png");
        String open = System.getProperty("open");
        if (open != null) {
            // Integer.parseInt throws NumberFormatException for a value that is not a number; the
            // test then fails and main exits with 1.
            Activity screen = host.open(Integer.parseInt(open));
            if (screen != null) {
                show(screen, "target/screen.png");
            } else {
                // No activity came back from the tap, so host.started is printed to show what the
                // tap started.
                System.out.println("Started: " + host.started);
            }
        }
    }

    private static void show(Activity screen, String screenshot) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size. createBitmap throws
        // IllegalArgumentException for a zero width or height, so the view must already be
        // measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot);
    }

    private static void printTexts(View view) {
        // The return comes before the child loop, so a hidden view's whole subtree is skipped, not
        // just the view itself.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text print nothing, so blank labels do not add empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first walk: a group's own text, if it is a TextView, prints before its children's,
        // in child-index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
