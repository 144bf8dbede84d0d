package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music from a MIDI resource. The player is created on the first play(); stop()
 * closes it and frees the sound device, and a later play() on the same instance creates it
 * again from the start. pause() only halts it, so play() resumes where it was.
 * No method throws: without a sound device, or when the media API fails, they do nothing.
 */
public class MusicPlayer {
    private final String path;
    private final int loopCount;
    private Player player;
    /** Set once creating or starting a player has failed, so later calls stay quiet no-ops. */
    private boolean unavailable;

    /**
     * loopCount is passed to Player.setLoopCount (-1 loops forever). The third argument is not
     * used.
     */
    public MusicPlayer(String path, int loopCount, int unused) {
        this.path = path;
        this.loopCount = loopCount;
    }

    public synchronized void play() {
        try {
            if (player == null) {
                if (unavailable) {
                    return;
                }
                player = create();
                if (player == null) {
                    unavailable = true;
                    return;
                }
            }
            player.start();
        } catch (Throwable t) {
            // A player that cannot start (no sound device) is dropped, and this instance stays
            // silent from then on.
            System.out.println("MusicPlayer.play " + path + ": " + t);
            unavailable = true;
            stop();
        }
    }

    public synchronized void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Throwable t) {
            System.out.println("MusicPlayer.pause " + path + ": " + t);
        }
    }

    public synchronized void stop() {
        Player p = player;
        player = null;
        try {
            if (p != null) {
                p.close();
            }
        } catch (Throwable t) {
            System.out.println("MusicPlayer.stop " + path + ": " + t);
        }
    }

    private Player create() {
        InputStream in = null;
        Player p = null;
        try {
            in = getClass().getResourceAsStream(path);
            if (in == null) {
                System.out.println("MusicPlayer: no resource " + path);
                return null;
            }
            p = Manager.createPlayer(in, "audio/midi");
            p.realize();
            p.setLoopCount(loopCount);
            return p;
        } catch (Throwable t) {
            System.out.println("MusicPlayer " + path + ": " + t);
            if (p != null) {
                try {
                    p.close();
                } catch (Throwable t2) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t2) {
                }
            }
            return null;
        }
    }
}
