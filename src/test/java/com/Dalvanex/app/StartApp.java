/*
 * Runs as a single Robolectric test method: start() brings up the backend, builds the login
 * activity through its full start-up cycle and reads its decor view. printTexts walks that view
 * tree first, and then the same tree is measured, laid out and drawn onto an ARGB bitmap that is
 * written out as a PNG. Printing comes before the forced layout, so it shows the tree as setup()
 * left it.
 */
package com.Dalvanex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Dalvanex.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine (README): starts the backend stand-in, then launches the
 * manifest's launcher activity under Robolectric, prints the texts on its screen and writes a screenshot to target/screenshot.png.
 * Not named *Test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        // The launcher intent is looked up from the app's package, so the activity gets the same
        // intent that a launch from the home screen would carry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.Dalvanex.app");
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // 720 by 1280 pixels is the configured 360dp by 640dp screen at the xhdpi scale of 2.
        // Measuring EXACTLY and laying out at that size gives every view a frame before it is
        // drawn, so the bitmap matches the screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if no target directory exists there,
        // FileOutputStream throws and no screenshot is written.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 is passed, but PNG compression is lossless and ignores it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    static void printTexts(View view) {
        // An invisible or gone view ends the walk for its whole subtree, so the children of a
        // hidden layout are never printed, even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are TextViews too. When the text is empty, the hint is
            // printed in brackets instead; a view with neither prints "[null]" through string
            // concatenation.
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child-index order, so the output follows the
            // layout's nesting.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
