/*
 * Builds the app's launch activity under Robolectric, draws its whole window into a bitmap saved
 * as a PNG, and prints the picture's path and the address the activity's WebView last loaded, as
 * read from Robolectric's WebView shadow.
 */
package com.nornetec.nornetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would (its MAIN/LAUNCHER intent from the manifest), with
 * Robolectric as the host, and writes a picture of its window. Not a test: its name keeps it
 * out of the test run; start it with mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name from the intent's component, and asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> start =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the window is laid out
        // and has a size before it is drawn.
        Activity activity = Robolectric.buildActivity(start, intent).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The qualifiers give 360x640 dp at xhdpi, a scale of 2, so the screen is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String picture = "target/screen.png";
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + picture);
        System.out.println("Page loaded: " + shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl());
    }
}
