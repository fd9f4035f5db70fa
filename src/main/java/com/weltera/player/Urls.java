/*
 * Groups the network addresses the app uses as public fields on one object, created by
 * GlobalAppClass.onCreate. The constructor sets config and a few string addresses; every other
 * field starts null.
 */
package com.weltera.player;

import java.net.MalformedURLException;
import java.net.URL;

public class Urls {

    public URL playlist;
    public URL config;
    public URL currentStream;
    public URL currentRss;
    public URL status;
    public URL sportsRss;
    public URL entertainmentRss;
    public URL newsRss;
    public URL podcastRss;
    public URL appStore;
    public URL facebook;
    public URL twitter;
    public URL instagram;
    public URL threads;
    public URL youtube;
    public URL configAuto;

    public URL blackoutBed;
    public URL blackoutCheck;
    public URL brandImage;

    public String backgroundImage;
    public String logo;
    public String albumArtGeneric;
    public String albumArtDefault;
    public String liveStream;
    public String songAlert;
    public String shoutout;
    public String songRequest;
    public String listenerPolling;
    public String customAlarmSound;
    public String mediaRate;
    public String geoCheck;
    public String adRenderUrl;
    public String adRequest;
    public String webService;

    public Urls() {

        // The URL constructor throws the checked MalformedURLException, so a bad address leaves
        // config null and only prints a stack trace.
        try {

            config = new URL("https://radio.example/dx/v11/config_app.cfm?stationcallsign=KQZQFM&authtoken=YOUR_AUTH_TOKEN");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // These three fields start as empty strings, not null, so string calls on them cannot
        // throw a NullPointerException before they are replaced.
        backgroundImage = "";
        albumArtGeneric = "https://radio.example/images/album-art-transparent.png";
        liveStream = "";
        songRequest = "https://radio.example/v5/scripts/song_request.cfm";
        geoCheck = "";
        webService = "https://radio.example/v5/scripts/web_service_interchange.cfm";
    }
}
