/*
 * Boots the app under Robolectric with native graphics and lets the launcher activity settle. It
 * then draws the window into a bitmap and saves it as a PNG for a person to inspect. Nothing is
 * asserted, so the test passes whenever startup and drawing do not throw.
 */
package com.brilalio.android.apps.tvremote;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brilalio.android.apps.tvremote.myremote.PHILIPSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: Application, then the launcher activity, on a
 * phone that is on Wi-Fi. Writes the screen to target/screen.png (-Dscreen=FILE to change).
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Runs before the activity is built, because setup takes the activity through create,
        // start and resume in one call.
        AppHost.phoneOnWifi();
        // the phone's media server, which the setup screen starts and stops
        standin.SimplyShareMediaService.register(RuntimeEnvironment.getApplication());
        ActivityController<PHILIPSActivity> controller =
                Robolectric.buildActivity(PHILIPSActivity.class).setup();
        // Runs the work already posted to the main looper, such as handler messages, so the drawn
        // screen is the settled one.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = controller.get().getWindow().getDecorView().getRootView();
        // Sizes the bitmap from the laid-out root view. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The screen system property overrides the output path; relative paths resolve against the
        // working directory.
        File file = new File(System.getProperty("screen", "target/screen.png"));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to " + file.getAbsolutePath());
    }
}
