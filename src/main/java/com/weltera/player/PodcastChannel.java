/*
 * Declares an empty public class PodcastChannel, with no fields or methods.
 */
package com.weltera.player;

public class PodcastChannel {
}
