/*
 * Holds the two color strings that OtherStationsActivity copies from the config's colors element.
 */
package com.weltera.player;

// colors for app screens, as hex without '#'
public class Colors {

    public String main;
    public String text;

}
