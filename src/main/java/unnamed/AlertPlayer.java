package unnamed;

import java.io.ByteArrayInputStream;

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
			String vibrate = ConfigManager.getString(cfg + ".vibrate");
			if (vibrate != null) {
				// A non-numeric vibrate value throws, and the catch below then skips the sound as
				// well.
				Bootstrap.getScreenManager().vibrate(
					Integer.parseInt(vibrate));
			}

			// Extract config properties
			String file = ConfigManager.getString(cfg + ".file");
			String contentType = ConfigManager.getString(cfg + ".type");
			// Nothing plays unless both a file and a content type are configured.
			if (file == null || contentType == null) {
				return;
			}

			// Build a player resource
			byte[] data = ResourceReader.readResource(file);
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			Player player = Manager.createPlayer(stream, contentType);
			// The player is realized before its volume control is requested; a missing control
			// leaves the default level.
			player.realize();
			VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(volPercent);
			}
			// Plays once unless a loop count is configured.
			player.setLoopCount(ConfigManager.getInt(cfg + ".loop", 1));
			// Closed once the last loop has played, so each alert frees its player and device.
			player.addPlayerListener(new PlayerListener() {
				public void playerUpdate(Player p, String event, Object data) {
					if (PlayerListener.END_OF_MEDIA.equals(event) && p.getState() != Player.STARTED) p.close();
				}
			});

			// Load and go
			player.prefetch();
			player.start();
		}
		catch (Throwable t) {
			// Alerts are optional; failures are ignored
		}
	}}
