/*
 * Opens MainActivity under Robolectric, lets queued main-thread work run, and dismisses the latest
 * dialog through its positive button when one is showing. It then visits three tabs in turn. For
 * each tab it clicks, waits for the main looper again, lays the whole window out at a fixed 480 by
 * 800 pixels, draws it into a bitmap and saves that as a PNG named after the tab.
 */
package com.jalmebex.mediadownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jalmebex.mediadownloader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would, accepts the terms and writes a picture of each screen under
 * target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's pending work so that anything posted during startup has run
        // before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog gives null when no dialog has been shown, hence the null check; the cast
        // assumes the dialog is an androidx AlertDialog.
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing())
            terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so whatever the positive click posted runs before the first tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // tabs and names are parallel arrays: the view at index i is saved under the name at index
        // i, so both must keep the same order and length.
        int[] tabs = {R.id.tabHome, R.id.tabBrowser, R.id.tabDownloads};
        String[] names = {"home", "browser", "downloads"};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // Measuring and laying out the decor view at exactly the bitmap's size makes the
            // drawing fill the 480 by 800 picture, whatever size the activity was given.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            // This draw produces real pixels only because the class runs in native graphics mode.
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory; if target/ does not exist,
            // FileOutputStream throws and the test fails.
            File file = new File("target/screen-" + names[i] + ".png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + file);
        }
    }
}
