/*
 * Starts the real app under Robolectric the way the launcher would, then records its first screen.
 * start resolves the launcher activity through the package manager, builds it and sets it up, then
 * drains the main looper so posted work runs. It then draws the decor view into a bitmap saved as
 * a PNG and prints the app and activity class names, followed by every visible non-empty text.
 */
package com.lorreria.nifubufu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, run by `mvn -B test -Dtest=AppStart` (no test name matches it otherwise):
 * Robolectric creates FbfApp from the manifest, the launcher activity is found through the
 * manifest and started, its screen is drawn to target/screen.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Taken from the manifest's launcher entry, so the test follows whichever activity is
        // declared there.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the messages posted during setup, such as the splash ad's, before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; the qualifiers fix the screen at 360x720 dp, which
        // is 720x1440 pixels at xhdpi's factor of 2.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the file is written under the working directory's target folder,
        // which must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + app.getClass().getSimpleName() + " -> " + launcher.getSimpleName());
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // Invisible and gone subtrees are skipped entirely, so only texts a user could see are
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Walks the tree depth-first in child order, so a parent's text prints before its
        // children's.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
