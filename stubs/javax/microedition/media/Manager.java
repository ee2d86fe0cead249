/*
 * Stand-in for JSR-135's Manager, ahead of MicroEmulator's own on the class path (target/classes
 * comes first), whose createPlayer(locator) gives null for every locator. A "capture://" locator
 * gets the stand-in camera (CapturePlayer); an audio stream goes to MicroEmulator's own players,
 * as its Manager hands them on.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.startsWith("capture://")) {
            return new CapturePlayer();
        }
        throw new MediaException("No player for " + locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        Player player;
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer sampled = new SampledAudioPlayer();
            sampled.open(stream, type);
            player = sampled;
        } else if (type.equals("audio/midi")) {
            MidiAudioPlayer midi = new MidiAudioPlayer();
            midi.open(stream, type);
            player = midi;
        } else {
            throw new MediaException("No player for " + type);
        }
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
