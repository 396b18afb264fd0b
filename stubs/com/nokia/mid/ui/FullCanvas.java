/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that takes the
 * whole screen through MIDP 2.0's setFullScreenMode, so that the soft keys reach keyPressed as
 * the key codes -6 (left) and -7 (right). Only what ResultCanvas and SplashCanvas use.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
