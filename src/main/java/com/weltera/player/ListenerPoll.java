/*
 * Declares an empty public class ListenerPoll, with no fields or methods.
 */
package com.weltera.player;

public class ListenerPoll {
}
