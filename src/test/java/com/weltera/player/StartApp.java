/*
 * Runs the app once against a config server named on the command line. It waits for every row's
 * now-playing text and logo, then prints the rows and draws the window to a PNG.
 */
package com.weltera.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example: Robolectric plays Android, the app's host, and nothing more. It starts the app as the manifest
 * says, points the config URL at the system property "config", launches OtherStationsActivity, prints a line a row
 * and writes a screenshot to target/start.png.
 * mvn test -Dtest=StartApp -Dconfig=http://localhost:8000/config.xml
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        GlobalAppClass appConfig = (GlobalAppClass) RuntimeEnvironment.getApplication();
        // Without -Dconfig the property is null and the URL constructor throws, so the test fails
        // before launching anything.
        appConfig.urls.config = new URL(System.getProperty("config"));
        Activity activity = Robolectric.buildActivity(OtherStationsActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // wait until the rows, their now playing and their logos are in
        for (int wait = 0; wait < 100 && !rowsIn(list); wait++) {
            // Up to 100 passes of 100 ms, about 10 seconds. After that the test goes on and prints
            // whatever rows are in.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.station_slogan)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.station_nowplaying)).getText());
        }

        // NATIVE graphics mode makes drawing the decor view produce real pixels for the
        // screenshot.
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // FileOutputStream needs the target directory to exist, which a Maven build provides.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * True only when at least one row exists and every row has a logo drawable and non-empty
     * now-playing text. A row whose logo never loads keeps the caller waiting to its limit.
     */
    private static boolean rowsIn(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(R.id.station_image)).getDrawable() == null
                    || ((TextView) list.getChildAt(i).findViewById(R.id.station_nowplaying)).getText().length() == 0) {
                return false;
            }
        }
        // An empty list counts as not ready, so waiting continues until the config has produced
        // rows.
        return list.getChildCount() > 0;
    }
}
