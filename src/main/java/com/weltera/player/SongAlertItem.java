/*
 * Declares an empty public class SongAlertItem, with no fields or methods.
 */
package com.weltera.player;

public class SongAlertItem {
}
