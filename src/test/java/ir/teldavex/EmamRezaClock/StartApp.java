/*
 * Finds the launcher through the package manager's launch intent and builds it with Robolectric's
 * full setup. It then draws the decor view into an ARGB_8888 bitmap; NATIVE graphics mode is what
 * makes that drawing produce real pixels. The service printed is the first one the app started
 * while launching, or "none".
 */
package ir.teldavex.EmamRezaClock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity under its Application,
 * saves a screenshot of it to target/screen.png and prints what was started. Run it with the
 * README's start command; it is kept out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails with ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist,
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("Service: " + (service == null ? "none" : service.getComponent().getClassName()));
        System.out.println("Screenshot: target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
