/*
 * Wraps one MMAPI Player and its VideoControl, both kept in static fields, so every instance
 * shares the same player. open creates and realizes a player for a locator and attaches its video
 * either directly to a Canvas or as an Item appended to a Form. play starts playback,
 * captureSnapshot grabs a frame and then closes the player, and close stops and releases it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class VideoPlayer {
    private static Player player;
    private static VideoControl videoControl;

    public final VideoPlayer open(Object target, String locator) throws Exception {
        try {
            player = Manager.createPlayer(locator);
            player.realize();
            videoControl = (VideoControl) player.getControl("VideoControl");
            if (target instanceof Canvas) {
                Canvas canvas = (Canvas) target;
                // Mode 1 is USE_DIRECT_VIDEO, which draws the video on the canvas. The video is
                // sized to cover the canvas, falling back to full screen, and a failure of that
                // fallback is ignored.
                videoControl.initDisplayMode(1, canvas);

                try {
                    int width = canvas.getWidth();
                    int height = canvas.getHeight();
                    videoControl.setDisplayLocation(0, 0);
                    videoControl.setDisplaySize(width, height);
                } catch (MediaException e) {
                    try {
                        videoControl.setDisplayFullScreen(true);
                    } catch (MediaException e1) {
                    }
                }
            } else {
                ((Form) target).append((Item) videoControl.initDisplayMode(0, null));

                // Mode 0 supplied the GUI item appended above. Here the item is asked to go full
                // screen, and a refusal is ignored.
                try {
                    videoControl.setDisplayFullScreen(true);
                } catch (MediaException e) {
                }
            }

            videoControl.setVisible(true);
            return this;
        } catch (Exception e) {
            // Any failure releases the player before the exception is rethrown.
            this.close();
            throw e;
        }
    }

    public final void close() {
        if (player != null) {
            try {
                player.stop();
                player.close();
                player = null;
            } catch (Exception e) {
            }
        }

    }

    public final byte[] captureSnapshot(String type) throws MediaException {
        byte[] snapshot = videoControl.getSnapshot(type);
        this.close();
        return snapshot;
    }

    public final void play() throws MediaException {
        player.start();
    }
}
