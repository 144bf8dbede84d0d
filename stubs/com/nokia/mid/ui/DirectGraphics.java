/*
 * Stand-in for the phone's Nokia UI library (com.nokia.mid.ui), which no package registry serves.
 * It holds only the members GraphicsUtil calls, and it flips and rotates for real through MIDP 2.0
 * Graphics.drawRegion with the Sprite.TRANS_* transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    /** The ROTATE_n manipulations turn the image n degrees counter-clockwise. */
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws img turned by manipulation (0 or one of the constants above). The anchor places the
     * bounding box of the turned image; 0 means TOP | LEFT.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int trans;
        switch (manipulation) {
            case 0:
                trans = Sprite.TRANS_NONE;
                break;
            case FLIP_HORIZONTAL:
                trans = Sprite.TRANS_MIRROR;
                break;
            case FLIP_VERTICAL:
                trans = Sprite.TRANS_MIRROR_ROT180;
                break;
            case ROTATE_90:
                trans = Sprite.TRANS_ROT270;
                break;
            case ROTATE_180:
                trans = Sprite.TRANS_ROT180;
                break;
            case ROTATE_270:
                trans = Sprite.TRANS_ROT90;
                break;
            default:
                throw new IllegalArgumentException("manipulation " + manipulation);
        }
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), trans, x, y, anchor);
    }
}
