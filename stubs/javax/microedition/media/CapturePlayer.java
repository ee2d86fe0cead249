/*
 * Stand-in camera: MicroEmulator has no camera. The stand-in Manager hands out this player for
 * "capture://" locators. The player's VideoControl shows no preview; a snapshot is a picture it
 * draws (a test card with the time), PNG unless "encoding=jpeg" is asked for, of the
 * "width=" and "height=" asked for (default 320 x 240).
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

public class CapturePlayer implements Player, VideoControl {

    private int state = UNREALIZED;

    // Player

    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        // A closed player becomes STARTED here, whereas JSR-135 throws IllegalStateException when
        // start is called on a closed player.
        state = STARTED;
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        stop();
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-capture";
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are ignored, so no player events reach them, unlike JSR-135, which sends events
     * such as STARTED and STOPPED to registered listeners.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String type) {
        return type.endsWith("VideoControl") ? this : null;
    }

    // VideoControl

    public Object initDisplayMode(int mode, Object arg) {
        // This gives null even for USE_GUI_PRIMITIVE, where JSR-135 returns a GUI object that
        // shows the video.
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) {
    }

    public void setDisplayFullScreen(boolean fullScreen) {
    }

    public void setVisible(boolean visible) {
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state == CLOSED) {
            throw new MediaException("closed");
        }
        String type = imageType == null ? "" : imageType;
        int width = param(type, "width=", 320);
        int height = param(type, "height=", 240);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color[] bars = { Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE };
        for (int i = 0; i < bars.length; i++) {
            g.setColor(bars[i]);
            g.fillRect(i * width / bars.length, 0, (i + 1) * width / bars.length - i * width / bars.length, height);
        }
        g.setColor(Color.BLACK);
        g.fillRect(0, height * 2 / 3, width, height / 3);
        g.setColor(Color.WHITE);
        g.setFont(new Font("SansSerif", Font.BOLD, Math.max(10, height / 12)));
        g.drawString("Camera " + new Date(), 8, height - height / 8);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, type.indexOf("encoding=jpeg") >= 0 ? "jpeg" : "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }

    private static int param(String type, String name, int value) {
        int i = type.indexOf(name);
        if (i < 0) {
            return value;
        }
        int end = type.indexOf('&', i);
        return Integer.parseInt(type.substring(i + name.length(), end < 0 ? type.length() : end));
    }
}
