/*
 * Runs OtherStationsActivity under Robolectric against a local HTTP server that serves a
 * two-station config, both now-playing feeds and one logo. Each test points the app's config URL
 * at the server and launches the activity. It then waits for the background fetches through the
 * AsyncTask serial executor and the main looper before checking rows. The /pgm.xml handler can be
 * held on a latch so the list shows before its now-playing text arrives.
 */
package com.weltera.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OtherStationsActivityTest {

    /**
     * The test and the activity share this application object, so setting appConfig.urls.config
     * before launch decides what the activity fetches.
     */
    private final GlobalAppClass appConfig = (GlobalAppClass) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = appConfig.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    private HttpServer server;
    /**
     * A count of 0 lets the /pgm.xml handler answer at once. It is volatile because the server
     * thread reads it while the test thread replaces it.
     */
    private volatile CountDownLatch feedHeld = new CountDownLatch(0);

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which start reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The feed and logo attributes are relative, so they resolve against /config.xml to the
        // paths served below.
        serve("/config.xml", ("<config><colors main=\"1A237E\" text=\"FFB300\"/>"
                + "<station slogan=\"One\" callSign=\"KONE\" authToken=\"t1\" nowPlayingUrl=\"pgm.xml\" logoUrl=\"l1.png\"/>"
                + "<station slogan=\"Two\" callSign=\"KTWO\" authToken=\"t2\" nowPlayingUrl=\"live.xml\" logoUrl=\"l2.png\"/>"
                + "</config>").getBytes());
        serve("/pgm.xml", "<playlist><programType>PGM</programType><title>Song</title><artist>Band</artist></playlist>".getBytes());
        serve("/live.xml", "<playlist><programType>LIVE</programType><title>Talk</title><artist>Host</artist></playlist>".getBytes());
        // Only the first station's logo is served, and only row 0's image is checked.
        serve("/l1.png", Files.readAllBytes(Paths.get("stubs/logo_kqzq.png")));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void rowsShowSloganAndNowPlayingOrLiveStream() throws Exception {
        // launch returns only after the config and now-playing fetches have finished and their
        // results are on screen.
        ListView list = launch("/config.xml");
        fetched();

        assertEquals(2, list.getChildCount());
        assertEquals("One", text(list, 0, R.id.station_slogan).getText().toString());
        // The slogan takes the config's main color, with '#' added before parsing.
        assertEquals(Color.parseColor("#1A237E"), text(list, 0, R.id.station_slogan).getCurrentTextColor());
        // A PGM feed shows as title - artist, while a LIVE feed shows the fixed text Live Stream.
        assertEquals("Song - Band", text(list, 0, R.id.station_nowplaying).getText().toString());
        assertEquals("Two", text(list, 1, R.id.station_slogan).getText().toString());
        assertEquals("Live Stream", text(list, 1, R.id.station_nowplaying).getText().toString());
        assertNull(list.getChildAt(0).getBackground());
        // Argb 51 of 255 is 20% black, set on the second row only, while the first row has no
        // background.
        assertEquals(Color.argb(51, 0, 0, 0), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        ImageView logo = list.getChildAt(0).findViewById(R.id.station_image);
        // The logo arrives later than the rows, so the test polls for it.
        waitFor(() -> logo.getDrawable() != null);
        assertNotNull(logo.getDrawable());
    }

    @Test
    public void listShowsWhileNowPlayingIsStillLoading() throws Exception {
        // A count of 1 holds the /pgm.xml response until countDown, so row 0 can be checked with
        // its now-playing still empty.
        feedHeld = new CountDownLatch(1);
        ListView list = start("/config.xml");
        waitFor(() -> list.getChildCount() > 0);

        assertEquals("", text(list, 0, R.id.station_nowplaying).getText().toString());
        feedHeld.countDown();
        fetched();
        assertEquals("Song - Band", text(list, 0, R.id.station_nowplaying).getText().toString());
    }

    @Test
    public void configThatCannotBeLoadedGivesEmptyList() throws Exception {
        // No context is registered for /missing.xml, so the fetch fails, doInBackground returns
        // null and the adapter stays empty.
        ListView list = launch("/missing.xml");

        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void starTapStoresFavoriteAndSecondTapRemovesIt() throws Exception {
        // Storing index 1 first shows that a saved favorite fills that row's star at launch.
        prefs.edit().putInt("favorite_station", 1).commit();
        ListView list = launch("/config.xml");
        assertEquals(R.drawable.star_filled, star(list, 1));

        // Tapping row 0's star replaces favorite 1 with index 0, stores KONE and t1, and opens the
        // Favorite Station dialog.
        list.getChildAt(0).findViewById(R.id.favorite_station).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, prefs.getInt("favorite_station", -1));
        assertEquals("KONE", prefs.getString("favorite_station_callsign", null));
        assertEquals("t1", prefs.getString("favorite_station_authtoken", null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Favorite Station", shadowOf(dialog).getTitle().toString());
        assertEquals(R.drawable.star_filled, star(list, 0));
        assertEquals(R.drawable.star_empty, star(list, 1));

        // A second tap on the current favorite clears all three favorite keys.
        list.getChildAt(0).findViewById(R.id.favorite_station).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(prefs.contains("favorite_station"));
        assertFalse(prefs.contains("favorite_station_callsign"));
        assertFalse(prefs.contains("favorite_station_authtoken"));
        assertEquals(R.drawable.star_empty, star(list, 0));
    }

    private void serve(String path, byte[] bytes) {
        // Only /pgm.xml waits on feedHeld, for at most 10 seconds. An interrupt becomes an
        // IOException so the handler's signature allows it.
        server.createContext(path, exchange -> {
            if (path.equals("/pgm.xml")) {
                try {
                    feedHeld.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // The length sent is exactly the body's byte count, so the client reads the whole
            // body.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private ListView start(String configPath) throws Exception {
        appConfig.urls.config = new URL("http://localhost:" + server.getAddress().getPort() + configPath);
        // setup runs the activity to resumed, and the content view's first child is the ListView
        // given to setContentView.
        ViewGroup content = Robolectric.buildActivity(OtherStationsActivity.class).setup().get().findViewById(android.R.id.content);
        return (ListView) content.getChildAt(0);
    }

    private ListView launch(String configPath) throws Exception {
        ListView list = start(configPath);
        fetched();
        return list;
    }

    private static void waitFor(BooleanSupplier shown) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about 5 seconds, idling the main looper so posted
        // results are delivered. On timeout it returns quietly and the caller's assertion fails.
        for (int wait = 0; wait < 50 && !shown.getAsBoolean(); wait++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    // waits until the fetches started so far are done and their results are shown
    private static void fetched() throws InterruptedException {
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only
        // after every task queued before it has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // After the background work is done, idling the main looper runs the pending onPostExecute
        // calls that update the rows.
        ShadowLooper.idleMainLooper();
    }

    private static TextView text(ListView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private static int star(ListView list, int row) {
        // Reads which drawable resource the star button's background was created from, so the test
        // can tell filled from empty.
        return shadowOf(list.getChildAt(row).findViewById(R.id.favorite_station).getBackground()).getCreatedFromResId();
    }
}
