/*
 * Stand-in for the phone's Nokia UI API (not served by any registry): a full-screen Canvas, as
 * the phone's FullCanvas is. Only what the game uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	public FullCanvas() {
		setFullScreenMode(true);
	}
}
