package com.cylaza.yidinguser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cylaza.yidinguser.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Not named like a test, so surefire skips it: StartMain runs it. Starts the API stand-in on a free
 * port, points the base-URL setting at it, launches the manifest's launcher and prints the home feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class StartScenario {

    @Test
    public void start() throws Exception {
        try (Harness harness = Harness.start()) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
            MainActivity activity = controller.setup().get();
            View root = activity.getWindow().getDecorView();
            Harness.await(() -> Harness.texts(root).size() > 2, 15_000);
            // Images arrive after the texts.
            Harness.idleFor(2_000);
            for (String text : Harness.texts(root)) {
                System.out.println("[start] " + text);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Fresco's fade-in starts at the first draw and runs on the looper's clock.
            root.draw(new Canvas(bitmap));
            Harness.idleFor(500);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screenshot: " + file.getAbsolutePath());
        }
    }
}
