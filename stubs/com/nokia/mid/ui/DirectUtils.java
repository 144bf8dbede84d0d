/*
 * Stand-in for the phone's Nokia UI library (com.nokia.mid.ui), which no package registry serves.
 * It holds only the member GraphicsUtil calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    private DirectUtils() {
    }

    /** Returns a DirectGraphics that draws through g. */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
