/*
 * Shows the stations from a remote XML config as rows of a ListView. onCreate gives the app-wide
 * GlobalAppClass fresh colors and an empty station list, and hands that list to the adapter. It
 * then starts GetConfig on the config URL. GetConfig parses the XML on a worker thread. Back on
 * the main thread it copies the colors and adds one Station per station element to the adapter.
 */
package com.weltera.player;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OtherStationsActivity extends Activity {

    GlobalAppClass appConfig;
    OtherStationsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The cast needs the app's application class to be GlobalAppClass. Colors and stations are
        // replaced on every create, so a new screen starts blank even if an earlier one had
        // loaded.
        appConfig = (GlobalAppClass) getApplicationContext();
        appConfig.colors = new Colors();
        appConfig.stations = new ArrayList<>();

        ListView list = new ListView(this);
        adapter = new OtherStationsAdapter(this, appConfig.stations);
        list.setAdapter(adapter);
        setContentView(list);

        // LOAD STATION CONFIG off the main thread (a config that can't be loaded leaves the list empty)
        new GetConfig().execute(appConfig.urls.config);
    }

    private class GetConfig extends AsyncTask<URL, Void, Document> {

        @Override
        protected void onPostExecute(Document config) {

            try {

                if (config != null) {

                    // A config without a colors element makes item(0) null, so the next line
                    // throws into the catch below before any station is added.
                    Element colors = (Element) config.getElementsByTagName("colors").item(0);
                    appConfig.colors.main = colors.getAttribute("main");
                    appConfig.colors.text = colors.getAttribute("text");

                    NodeList stations = config.getElementsByTagName("station");

                    // Stations are added in document order. One that throws, such as with a
                    // malformed URL, ends the loop but keeps the rows added before it.
                    for (int i = 0; i < stations.getLength(); i++) {

                        Element element = (Element) stations.item(i);
                        Station station = new Station();

                        station.slogan = element.getAttribute("slogan");
                        station.callSign = element.getAttribute("callSign");
                        station.authToken = element.getAttribute("authToken");
                        // feed and logo addresses may be given relative to the config's
                        station.nowPlayingUrl = new URL(appConfig.urls.config, element.getAttribute("nowPlayingUrl"));
                        // Resolving against the config URL means a logoUrl of l1.png, beside a
                        // config at .../cfg/config.xml, becomes .../cfg/l1.png. An absolute
                        // address is kept as given.
                        station.logoUrl = new URL(appConfig.urls.config, element.getAttribute("logoUrl")).toString();

                        // the adapter's list is this screen's, and adding shows the row
                        adapter.add(station);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Document doInBackground(URL... urls) {

            try {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                // don't expand entity references from the remote config
                dbf.setExpandEntityReferences(false);

                // Only the first URL is read, and try-with-resources closes the stream even when
                // parsing throws.
                try (InputStream stream = urls[0].openStream()) {
                    return dbf.newDocumentBuilder().parse(stream);
                }

            } catch (Exception ex) {

                ex.printStackTrace();

                // A failed fetch or parse hands null to onPostExecute, which then adds nothing.
                return null;

            }
        }
    }
}
