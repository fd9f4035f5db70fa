package com.weltera.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OtherStationsActivityTest {

    private final GlobalAppClass appConfig = (GlobalAppClass) RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        serve("/config.xml", "<config><colors main=\"1A237E\" text=\"FFB300\"/>"
                + "<station slogan=\"One\" callSign=\"KONE\" authToken=\"t1\" nowPlayingUrl=\"pgm.xml\" logoUrl=\"l1.png\"/>"
                + "<station slogan=\"Two\" callSign=\"KTWO\" authToken=\"t2\" nowPlayingUrl=\"live.xml\" logoUrl=\"l2.png\"/>"
                + "</config>");
        serve("/pgm.xml", "<playlist><programType>PGM</programType><title>Song</title><artist>Band</artist></playlist>");
        serve("/live.xml", "<playlist><programType>LIVE</programType><title>Talk</title><artist>Host</artist></playlist>");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void rowsShowSloganAndNowPlayingOrLiveStream() throws Exception {
        ListView list = launch("/config.xml");

        assertEquals(2, list.getChildCount());
        assertEquals("One", text(list, 0, R.id.station_slogan).getText().toString());
        assertEquals(Color.parseColor("#1A237E"), text(list, 0, R.id.station_slogan).getCurrentTextColor());
        assertEquals("Song - Band", text(list, 0, R.id.station_nowplaying).getText().toString());
        assertEquals("Two", text(list, 1, R.id.station_slogan).getText().toString());
        assertEquals("Live Stream", text(list, 1, R.id.station_nowplaying).getText().toString());
        assertNull(list.getChildAt(0).getBackground());
        assertEquals(Color.argb(51, 0, 0, 0), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void configThatCannotBeLoadedGivesEmptyList() throws Exception {
        ListView list = launch("/missing.xml");

        assertEquals(0, list.getAdapter().getCount());
    }

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private ListView launch(String configPath) throws Exception {
        appConfig.urls.config = new URL("http://localhost:" + server.getAddress().getPort() + configPath);
        ViewGroup content = Robolectric.buildActivity(OtherStationsActivity.class).setup().get().findViewById(android.R.id.content);
        ShadowLooper.idleMainLooper();
        return (ListView) content.getChildAt(0);
    }

    private static TextView text(ListView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

}
