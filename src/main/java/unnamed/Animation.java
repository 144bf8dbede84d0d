package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * An animation: a table of frames cut from the images named at load time, and sequences of
 * frame indices. Only sequence 0 is played by the canvas.
 *
 * Format of an /action/<name>.a file (big-endian, read with DataInputStream):
 *   u1 frameCount                 frames in the frame table, 1..255
 *   frameCount times:
 *     u1 image                    index into the imageNames passed to load
 *     s2 x, s2 y, s2 w, s2 h      the region of that image to draw
 *     s2 dx, s2 dy                where the region's top-left corner goes, relative to the
 *                                 anchor point given to drawFrame
 *   u1 sequenceCount              1..255
 *   sequenceCount times:
 *     u1 n                        steps in the sequence, 1..255
 *     n times u1 frame            frame-table index shown at that step
 *
 * A frame index may repeat in a sequence, so a still frame can be held for several steps. A
 * missing or malformed file gives a one-frame placeholder that draws the first image whole,
 * centred on the anchor point.
 */
public class Animation {

    /** One sequence: frames[0 .. frameCount-1] are indices into the frame table. */
    public static class Sequence {
        public int[] frames;
        public int frameCount;

        Sequence(int[] frames) {
            this.frames = frames;
            this.frameCount = frames.length;
        }
    }

    public Sequence[] sequences;

    /** The images named at load time; an entry is null when loadImage failed. */
    private Image[] images;
    /** Frame table, one row per frame: image, x, y, w, h, dx, dy. */
    private int[][] frameTable;

    private Animation() {
    }

    /**
     * Never returns null, and sequences[0].frameCount is always at least 1.
     */
    public static Animation load(String path, String[] imageNames) {
        Animation a = new Animation();
        int n = imageNames == null ? 0 : imageNames.length;
        a.images = new Image[n > 0 ? n : 1];
        for (int i = 0; i < n; i++) {
            a.images[i] = MahjongCanvas.loadImage(imageNames[i]);
        }
        byte[] data = null;
        InputStream in = null;
        try {
            in = Animation.class.getResourceAsStream(path);
            if (in != null) {
                data = GraphicsUtil.readAllBytes(in);
            }
        } catch (Exception e) {
            data = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        if (data == null || !a.parse(data)) {
            System.out.println("Animation.load: placeholder for " + path);
            a.makePlaceholder();
        }
        return a;
    }

    private boolean parse(byte[] data) {
        try {
            DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));
            int frameCount = din.readUnsignedByte();
            if (frameCount == 0) {
                return false;
            }
            int[][] table = new int[frameCount][7];
            for (int i = 0; i < frameCount; i++) {
                int[] f = table[i];
                f[0] = din.readUnsignedByte();
                if (f[0] >= images.length) {
                    return false;
                }
                for (int k = 1; k < 7; k++) {
                    f[k] = din.readShort();
                }
                clip(f, images[f[0]]);
            }
            int sequenceCount = din.readUnsignedByte();
            if (sequenceCount == 0) {
                return false;
            }
            Sequence[] seqs = new Sequence[sequenceCount];
            for (int s = 0; s < sequenceCount; s++) {
                int steps = din.readUnsignedByte();
                if (steps == 0) {
                    return false;
                }
                int[] frames = new int[steps];
                for (int j = 0; j < steps; j++) {
                    frames[j] = din.readUnsignedByte();
                    if (frames[j] >= frameCount) {
                        return false;
                    }
                }
                seqs[s] = new Sequence(frames);
            }
            frameTable = table;
            sequences = seqs;
            return true;
        } catch (Exception e) {
            // EOFException on a short file.
            return false;
        }
    }

    /** Keeps a frame's region inside its image, so drawRegion never gets a bad rectangle. */
    private static void clip(int[] f, Image img) {
        if (img == null) {
            return;
        }
        int iw = img.getWidth(), ih = img.getHeight();
        if (f[1] < 0) {
            f[3] += f[1];
            f[5] -= f[1];
            f[1] = 0;
        }
        if (f[2] < 0) {
            f[4] += f[2];
            f[6] -= f[2];
            f[2] = 0;
        }
        if (f[1] + f[3] > iw) {
            f[3] = iw - f[1];
        }
        if (f[2] + f[4] > ih) {
            f[4] = ih - f[2];
        }
    }

    private void makePlaceholder() {
        Image img = images[0];
        int w = img == null ? 0 : img.getWidth();
        int h = img == null ? 0 : img.getHeight();
        frameTable = new int[][]{{0, 0, 0, w, h, -w / 2, -h / 2}};
        sequences = new Sequence[]{new Sequence(new int[]{0})};
    }

    /**
     * Draws frame-table entry frame with (x, y) as the anchor point. An unknown frame, a missing
     * image or an empty region draws nothing.
     */
    public void drawFrame(Graphics g, int frame, int x, int y) {
        if (frame < 0 || frame >= frameTable.length) {
            return;
        }
        int[] f = frameTable[frame];
        Image img = images[f[0]];
        if (img == null || f[3] <= 0 || f[4] <= 0) {
            return;
        }
        g.drawRegion(img, f[1], f[2], f[3], f[4], Sprite.TRANS_NONE, x + f[5], y + f[6],
                Graphics.TOP | Graphics.LEFT);
    }
}
