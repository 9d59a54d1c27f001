/*
 * Stand-in for the phone's Nokia UI API: the game keeps a DirectGraphics but calls none of its
 * members, so the type is all that is here.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
}
