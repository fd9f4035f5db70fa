/*
 * Holds one station's config attributes, filled by OtherStationsActivity as it reads each station
 * element.
 */
package com.weltera.player;

import java.net.URL;

public class Station {

    public String slogan;
    public String callSign;
    public String authToken;
    public URL nowPlayingUrl;
    public String logoUrl;

}
