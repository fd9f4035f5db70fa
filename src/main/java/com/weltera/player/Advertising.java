/*
 * Declares an empty public class Advertising, with no fields or methods.
 */
package com.weltera.player;

public class Advertising {
}
