/*
 * Draws sprite-sheet cells, whole images and outlined text on a MIDP screen, and reads streams
 * into byte arrays. drawImageFrame turns a cell index into a source rectangle and passes it to
 * drawClippedTransformedImage, which clips to the destination box and draws the whole sheet offset
 * so only that cell shows, flipped or rotated through Nokia's DirectGraphics.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {
    /**
     * Equals Graphics.TOP | Graphics.LEFT (16 + 4); used for strings and for untransformed whole
     * images.
     */
    public static int anchor = 20;
    /**
     * The anchor the cell drawings pass. MIDP treats anchor 0 as TOP | LEFT.
     */
    static int cellAnchor = 0;

    /*
    绘一个旋转了的图像，参数参见Direct 图形手册
    */

    public static void drawClippedTransformedImage(
            Graphics g, Image img, int x, int y, int w, int h,
            int trans, int dstX, int dstY) {
        // Codes 4 and up swap the clip's width and height, since a quarter turn makes the cell h
        // wide and w tall on screen.
        if (trans < 4) {
            g.setClip(dstX, dstY, w, h);
            g.clipRect(dstX, dstY, w, h);
        } else {
            g.setClip(dstX, dstY, h, w);
            g.clipRect(dstX, dstY, h, w);
        }
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch (trans) {
            default:
                // The sheet is drawn shifted so the cell's corner lands on the destination; cell
                // (32, 16) sent to (100, 50) draws the sheet at (68, 34), and the clip hides the
                // rest.
                g.drawImage(img, dstX - x, dstY - y, cellAnchor);
                break;
            case 1:
                // Flipping moves the cell's top edge to height - h - y; with height 64, h 16 and y
                // 16 it sits at 32, so the sheet is drawn at dstY - 32.
                dg.drawImage(
                        img,
                        dstX - x,
                        dstY - (img.getHeight() - h - y),
                        cellAnchor,
                        DirectGraphics.FLIP_VERTICAL);
                break;
            case 2:
                dg.drawImage(
                        img,
                        dstX - (img.getWidth() - w - x),
                        dstY - y,
                        cellAnchor,
                        DirectGraphics.FLIP_HORIZONTAL);
                break;
            case 3:
                dg.drawImage(
                        img,
                        dstX - (img.getWidth() - w - x),
                        dstY - (img.getHeight() - h - y),
                        cellAnchor,
                        DirectGraphics.ROTATE_180);
                break;
            case 5:
                // After a quarter turn the axes swap, so the x offset comes from the cell's
                // vertical position and the y offset from its horizontal one.
                dg.drawImage(
                        img,
                        dstX - (img.getHeight() - h - y),
                        dstY - x,
                        cellAnchor,
                        DirectGraphics.ROTATE_270);
                break;
            case 6:
                dg.drawImage(
                        img,
                        dstX - y,
                        dstY - (img.getWidth() - w - x),
                        cellAnchor,
                        DirectGraphics.ROTATE_90);
                break;
        }
        // Resets the clip to a fixed 208 by 208 area rather than restoring the caller's clip.
        g.setClip(0, 0, 208, 208);
    }

    public static void drawImageFrame(Graphics g, Image img, int index,
                                      int w, int h, int trans, int x, int y) {
        int width = img.getWidth();
        // Cells are numbered row by row; a 96-wide sheet with w 32 has 3 columns, so index 4 is
        // column 1, row 1, at source (32, h).
        int columns = width / w;

        drawClippedTransformedImage(g, img, (index % columns) * w, (index / columns) * h, w, h,
                trans, x, y);
    }

    public static void drawOutlinedString(Graphics g, String s,
                                          int x, int y, int fontColor, int borderColor) {
        // A negative borderColor skips the outline, since 0xRRGGBB colours are never negative. The
        // eight offset copies form a one-pixel outline under the text.
        if (borderColor >= 0) {
            g.setColor(borderColor);
            g.drawString(s, x + 1, y - 1, anchor);
            g.drawString(s, x - 1, y + 1, anchor);
            g.drawString(s, x - 1, y - 1, anchor);
            g.drawString(s, x + 1, y + 1, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
        }
        g.setColor(fontColor);
        g.drawString(s, x, y, anchor);
    }

    public static void drawImageWithTransform(Graphics g, Image img, int x, int y, int trans) {
        if (trans == 0)
            g.drawImage(img, x, y, anchor);
        else
            drawClippedTransformedImage(g, img, 0, 0, img.getWidth(), img.getHeight(), trans, x, y);
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        int bytesRead;
        // Reads in 64-byte chunks until end of stream; the input stream is left open for the
        // caller.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }
        byte[] bytes = baos.toByteArray();
        baos.close();
        return bytes;
    }
}
