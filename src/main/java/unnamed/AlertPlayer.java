package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays a simple sound file.
 */
public final class AlertPlayer
{
	/**
	 * Plays the alert configured under the given key, vibrating first if configured.
	 */
	public static void playAlert(String cfg)
	{
		try {
			// Retrieve this user's configured settings
			int volPercent = Bootstrap.getPreferences().alertVolume;
			// Zero volume skips the whole alert, vibration included.
			if (0 == volPercent) {
				return;
			}

			// Vibrate device
			String fg = ConfigManager.getString(cfg + ".vibrate");
			if (fg != null) {
				// A non-numeric vibrate value throws, and the catch below then skips the sound as
				// well.
				Bootstrap.getScreenManager().vibrate(
					Integer.parseInt(fg));
			}

			// Extract config properties
			String res = ConfigManager.getString(cfg + ".file");
			String ogg = ConfigManager.getString(cfg + ".type");
			// Nothing plays unless both a file and a content type are configured.
			if (res == null || ogg == null) {
				return;
			}

			// Build a player resource
			byte[] midi = ResourceReader.readResource(res);
			ByteArrayInputStream yourChoice = new ByteArrayInputStream(midi);
			Player se = Manager.createPlayer(yourChoice, ogg);
			// The player is realized before its volume control is requested; a missing control
			// leaves the default level.
			se.realize();
			VolumeControl vc = (VolumeControl)((Controllable)se).getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(volPercent);
			}
			// Plays once unless a loop count is configured.
			se.setLoopCount(ConfigManager.getInt(cfg + ".loop", 1));
			// Closed once the last loop has played, so each alert frees its player and device.
			se.addPlayerListener(new PlayerListener() {
				public void playerUpdate(Player p, String event, Object data) {
					if (PlayerListener.END_OF_MEDIA.equals(event) && p.getState() != Player.STARTED) p.close();
				}
			});

			// Load and go
			se.prefetch();
			se.start();
		}
		catch (Throwable t) {
			// Alerts are optional; failures are ignored
		}
	}}
