/*
 * Fills a list of stations, one row per Station. Each getView call reuses or inflates an
 * other_stations_cell row and colors it from the shared GlobalAppClass. It marks the favorite by
 * comparing the row position with the stored "favorite_station" index. It then starts a
 * GetNowPlaying task that reads the station's XML feed off the main thread and writes "title -
 * artist" or the live stream text into that row. Tapping the star toggles the favorite in shared
 * preferences and redraws the list. Because the favorite is stored as a position, it points at a
 * station only while the list order stays the same.
 */
package com.weltera.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OtherStationsAdapter extends ArrayAdapter<Station> {

    GlobalAppClass appConfig;
    private final Activity activity;
    private final ArrayList<Station> stations;
    /**
     * Same "prefs" file that GlobalAppClass uses for the device UUID.
     */
    SharedPreferences prefs;
    /**
     * Overwritten on every getView call, so it holds only the most recently bound row; each task
     * gets its own TextView through its constructor.
     */
    private TextView stationNowplaying;

    public OtherStationsAdapter(Activity context, ArrayList<Station> stations) {

        // The adapter and the stations field share this same list, so positions index both alike.
        super(context, R.layout.other_stations_cell, stations);

        appConfig = (GlobalAppClass) context.getApplicationContext();

        this.activity = context;
        this.stations = stations;

        prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A non-null view is a recycled row, so everything below must reset every part that
        // differs between rows.
        if (view == null) {

            LayoutInflater li = activity.getLayoutInflater();

            view = li.inflate(R.layout.other_stations_cell, null, true);

        }

            // Odd positions 1, 3, 5 get black at alpha 51 of 255, about 20 percent. Even rows
            // clear the background, because a recycled row may still carry that shading.
            if (position%2 == 1) {
                view.setBackgroundColor(Color.argb(51,0,0,0));
            } else {
                view.setBackground(null);
            }

            TextView stationSlogan = view.findViewById(R.id.station_slogan);
            stationNowplaying = view.findViewById(R.id.station_nowplaying);
            final ImageView stationImage = view.findViewById(R.id.station_image);
            final Button favoriteStation = view.findViewById(R.id.favorite_station);

            // The stored color is hex without a leading '#', so "FF0000" becomes "#FF0000";
            // parseColor throws IllegalArgumentException on text it cannot read.
            stationSlogan.setTextColor(Color.parseColor("#" + appConfig.colors.main));
            stationSlogan.setText(stations.get(position).slogan);

            stationNowplaying.setTextColor(Color.parseColor("#" + appConfig.colors.main));

            // if this favorite station matches position, show filled star
            if (prefs.getInt("favorite_station", -1) == position) {
                favoriteStation.setBackground(AppCompatResources.getDrawable(activity, R.drawable.star_filled));
            } else {
                favoriteStation.setBackground(AppCompatResources.getDrawable(activity, R.drawable.star_empty));
            }

            // favorite click handler
            favoriteStation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is the final value captured for this row, so the check compares the
                    // stored index with the row that was tapped.
                    if (prefs.getInt("favorite_station", -1) == position) {

                        // Removing all three keys leaves no favorite, and getInt then falls back
                        // to -1, which matches no position.
                        prefs.edit().remove("favorite_station").apply();
                        prefs.edit().remove("favorite_station_callsign").apply();
                        prefs.edit().remove("favorite_station_authtoken").apply();

                    } else {

                        prefs.edit().putInt("favorite_station", position).apply();
                        // Call sign and auth token are read from appConfig.stations at the same
                        // index and stored next to it.
                        prefs.edit().putString("favorite_station_callsign", appConfig.stations.get(position).callSign).apply();
                        prefs.edit().putString("favorite_station_authtoken", appConfig.stations.get(position).authToken).apply();

                        // Shown only when a favorite is set; the OK handler is empty, so the
                        // button just dismisses the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        builder.setTitle(R.string.favorite_station).setMessage(R.string.favorite_station_text).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        AlertDialog alert = builder.create();

                        alert.show();

                    }

                    // Redraws every row, so the star of the previously chosen row turns empty and
                    // the new one turns filled.
                    OtherStationsAdapter.this.notifyDataSetChanged();

                }
            });

            // The tint is reapplied on every bind because the background drawable was replaced
            // above.
            favoriteStation.getBackground().setTint(Color.parseColor("#" + appConfig.colors.text));

            // GET NOW PLAYING FOR THIS STATION
            // off the main thread; until it comes, a recycled row drops the old station's text
            stationNowplaying.setText("");

            try {

                // A new task is started for each bind, because an AsyncTask instance can be
                // executed only once.
                new GetNowPlaying(stationNowplaying).execute(stations.get(position).nowPlayingUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Glide shows the shared default drawable until the logo loads, or in its place if the
            // load fails.
            Glide.with(activity).load(stations.get(position).logoUrl).placeholder(appConfig.albumArtDefaultDrawable).into(stationImage);

        return view;
    }

    /**
     * Keeps its own TextView reference, so the result goes to the row it was started for.
     */
    private class GetNowPlaying extends AsyncTask<URL, Void, String> {

        private final TextView stationNowplaying;

        GetNowPlaying(TextView stationNowplaying) {
            this.stationNowplaying = stationNowplaying;
        }

        @Override
        protected void onPostExecute(String nowPlaying) {

            super.onPostExecute(nowPlaying);

            boolean nowPlayingFailed = false;

            // An empty result covers a failed fetch or parse, a missing playlist and an entry
            // whose programType is not PGM.
            if (!nowPlaying.equals("")) {
                stationNowplaying.setText(nowPlaying);
            } else {
                nowPlayingFailed = true;
            }

            // default to live stream
            if (nowPlayingFailed) {
                stationNowplaying.setText(activity.getResources().getString(R.string.live_stream));
            }

        }

        @Override
        protected String doInBackground(URL... urls) {

            // Empty defaults mean any exception below leaves an empty result instead of null.
            String title = "";
            String artist = "";
            String nowPlaying = "";

            try {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                // don't expand entity references from the remote feed
                dbf.setExpandEntityReferences(false);

                DocumentBuilder db = dbf.newDocumentBuilder();

                Document doc;

                // try-with-resources closes the stream even when parsing throws.
                try (InputStream stream = urls[0].openStream()) {
                    doc = db.parse(stream);
                }

                // Only the first playlist element in the feed is read.
                Element playlist = (Element) doc.getElementsByTagName("playlist").item(0);

                // sometimes getElementsByTagName doesn't find any playlists and returns null (playlist causes NullPointerException)
                // check for non-null playlist
                // also ignore if programType isn't PGM
                if (playlist != null && (playlist.getElementsByTagName("programType").item(0).getTextContent().equals("PGM"))) {

                    title = playlist.getElementsByTagName("title").item(0).getTextContent();
                    artist = playlist.getElementsByTagName("artist").item(0).getTextContent();

                }

            } catch (Exception ex) {

                ex.printStackTrace();

            }

            // The artist is added only after a title: title "Song" with artist "Band" gives "Song
            // - Band", while an artist with no title gives "".
            if (title != null && title.length()>0) {

                nowPlaying += title;

                if (artist != null && artist.length()>0) {
                    nowPlaying += " - " + artist;
                }
            }

            Log.d("test","foo nowPlaying from: " + urls[0] + " = " + nowPlaying);

            return nowPlaying;

        }



    }

}
