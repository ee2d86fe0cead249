/*
 * Draws a modal wait screen for a BackgroundTask, in one of two modes chosen once in the
 * constructor. Without progress, a WaitProcessThread calls tick every 700 ms, cycling a run of
 * zero to seven dots after the task name. With progress, the task's setProgressText and
 * setProgress calls post updates to the UI thread, which repaint a percentage bar. close or Cancel
 * clears the model, after which paint draws nothing and Cancel is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Thread ticking the wait screen spinner.
 */
public final class WaitProcessThread extends Thread {
	
	/**
	 * Volatile so a requestStop from another thread is seen by the loop without locking.
	 */
	private volatile boolean stopRequested = false;

	private WaitScreen canvas;

	public WaitProcessThread(WaitScreen canvas) {
		// The thread name only labels the thread; nothing in the app reads it.
		super("WaitForBGProcess");
		
		this.canvas = canvas;
	}
	
	public final void requestStop() {
		stopRequested = true;
	}
	
	/**
	 * Main processing loop.
	 */
	public final void run() {
		try {
			// The flag is checked only between sleeps, so one more tick can follow requestStop;
			// this is harmless because paint draws nothing once the model is null.
			while (!stopRequested) {
				try {
					Thread.sleep(700);
	
					// Reached only when the full sleep completes; an interrupt skips this tick and
					// the loop checks the flag again.
					canvas.tick();
				} catch (InterruptedException e) {
				}
	
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Wait screen.
	 */
	static public final class WaitScreen extends Canvas implements CommandListener {

		/** Model; null once closed. */
		BackgroundTask model;
	
		/** Cancel command. */
		private Command cancelCommand = new Command(Messages.getMessage("X.Cancel"), Command.CANCEL, 1);
		
		/** Styles. */
		private PropertyBag styles;
		
		/** Progress ticker. */
		private WaitProcessThread ticker;
		
		/** Current spinner index. */
		private int spinner;
		
		/** Max progress value. */
		private int maxProgress;
		
		/** Current progress. */
		private int progress;
		
		private String progressText;
	
		/**
		 * Constructor.
		 */
		public WaitScreen(BackgroundTask model) {
			// Registers itself for command events, so cancelCommand is handled by commandAction
			// below.
			setCommandListener(this);
			
			this.model = model;
			
			styles = Styles.getInstance().findStyle("wait");
			// Only cancellable handlers offer Cancel.
			if (model.cancellable) {
				addCommand(this.cancelCommand);
			} else {
				removeCommand(this.cancelCommand);
			}
			
			// Progress handlers show a progress bar driven by setProgress, so they never start the
			// spinner thread; others animate through the ticker.
			if (model.showsProgress) {
				resetProgress();
			} else {
				startTicker();
			}
		}
		
		/**
		 * Clear screen resources.
		 */
		public final synchronized void close() {
			// Clearing model makes close idempotent, and it makes paint and commandAction no-ops
			// afterwards.
			if (model != null) {
				if (!model.showsProgress) {
					stopTicker();
				}
				model = null;
			}
		}
		
		/**
		 * Draw screen.
		 * @param g graphics
		 */
		public final synchronized void paint(Graphics g) {
			if (model != null) {
				if (model.showsProgress) {
					drawProgress(g);
				} else {
					drawWaiting(g);
				}
			}
		}
		
		/**
		 * Draw box.
		 * @param g graphics
		 * @param x
		 * @param y 
		 * @param w
		 * @param h
		 * @param borderSize
		 */
		private void drawBox(Graphics g, int x, int y, 
				int w, int h, int borderSize) {
			// The outer rounded rectangle in the border color shows around the inner fill as a
			// ring borderSize pixels wide; with borderSize 3 the inner arc is 7 so the corners
			// stay concentric.
			g.setColor(borderColor());
			g.fillRoundRect(x, y, w, h, 10, 10);
			
			g.setColor(backgroundColor());
			g.fillRoundRect(x + borderSize, y + borderSize, 
				w - borderSize * 2, h - borderSize * 2,
				10 - borderSize, 10 - borderSize);
		}
		
		/**
		 * Missing styles or a missing property give defValue; a set value must be an Integer, as
		 * parseValue produces for colors.
		 */
		private int styleInt(String property, int defValue) {
			Integer value = null;
			if (styles != null) {
				value = (Integer) styles.getValue(property);
			}
			return (value != null)? value.intValue() : defValue;
		}
	
		private int backgroundColor() {
			return styleInt("bg.color", 0xffffff);
		}
		
		private int foregroundColor() {
			return styleInt("fg.color", 0x000000);
		}
		
		private int borderColor() {
			return styleInt("border.color", 0xff7fff);
		}
	
		private int focusBorderColor() {
			return styleInt("border.focus.color", 0x00ffff);
		}
		
		private Font styleFont() {
			Font font = null;
			if (styles != null) {
				font = (Font) styles.getValue("font");
			}
			if (font == null) {
				// Fallback when there is no "wait" style or it has no font.
				font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			}
			return font;
		}
	
		private void startTicker() {
			ticker = new WaitProcessThread(this);
			ticker.start();
		}
		
		private void stopTicker() {
			if (ticker != null) {
				ticker.requestStop();
				ticker = null;
			}
		}
		
		private void drawWaiting(Graphics g) {
			int screenWidth = getWidth();
			int screenHeight = getHeight();
			
			StringBuffer barBuf = new StringBuffer();
			barBuf.append(model.name);
			// spinner runs 0 to 7, so up to seven dots follow the name.
			for (int i = 0; i < spinner; i++) {
				barBuf.append(".");
			}
			String bar = barBuf.toString();
			Font font = styleFont();
			int nameWidth = font.stringWidth(model.name);
			int textHeight = font.getHeight();
			int y = screenHeight / 3;
			int w = screenWidth - 20 * 2;
			int h = textHeight * 3;
			int borderSize = 3;
			drawBox(g, 20, y, w, h, borderSize);
			
			g.setColor(foregroundColor());
			g.setFont(font);
			// Centering uses the width of the name alone, so the name stays still while the dots
			// grow to its right.
			g.drawString(bar, 20 + ((w - nameWidth)/ 2), y + ((h - textHeight) / 2), Graphics.TOP | Graphics.LEFT);
		}
		
		private void resetProgress() {
			maxProgress = 0;
			progress = 0;
		}
		
		private void drawProgress(Graphics g) {
			int screenWidth = getWidth();
			int screenHeight = getHeight();
			
			int borderSize = 3;
			
			Font font = styleFont();
			int textHeight = font.getHeight();
			String percentStr;
			if (maxProgress != 0) {
				// Clamped to 0 to 100, e.g. progress 30 of 120 gives 25, and progress 150 of 120
				// shows 100%.
				int percent = (progress * 100) / maxProgress;
				if (percent < 0) {
					percent = 0;
				}
				if (percent > 100) {
					percent = 100;
				}
				percentStr = Messages.formatMessage("Progress.of", new Object[] { percent + "%", progressText });
			} else {
				percentStr = "0%";
			}
			int percentWidth = font.stringWidth(percentStr);
			int nameWidth = font.stringWidth(model.name);
			
			int progressIndicatorHeight = textHeight;
			
			int y = screenHeight / 3;
			int w = screenWidth - 10 * 2;
			int h = textHeight + 6 + progressIndicatorHeight + 8;
			
			int nameY = y + borderSize + 2;
			int barY = nameY + 2 + textHeight;
			int barWidth = screenWidth - 34;
			
			// The box starts at x 10 and is w wide; the extra 3 offsets the centering inside it.
			int percentX = 13 + ((w - percentWidth)/ 2);
			int nameX = 13 + ((w - nameWidth) / 2);
			
			// Filled part of the bar; e.g. barWidth 200, progress 30 of 120 gives 50 px.
			int filledWidth = (maxProgress != 0)? (barWidth * progress) / maxProgress : 0;
			
			drawBox(g, 10, y, w, h, borderSize);
			
			g.setColor(focusBorderColor());
			// Filled with the focus border color across the whole bar; the white rectangle below
			// then covers the unfilled part, so the filled part keeps this color.
			g.fillRect(15, barY - 2, barWidth + 4, progressIndicatorHeight + 4);
			
			g.setColor(0xffffff);
			// The bar interior starts at x 17, inside the 2-pixel frame drawn from x 15.
			g.fillRect(17 + filledWidth, barY, barWidth - filledWidth, progressIndicatorHeight);
			
			g.setColor(foregroundColor());
			g.setFont(font);
			g.drawString(percentStr, percentX, barY, Graphics.TOP | Graphics.LEFT);
			
			g.drawString(model.name, nameX, nameY, Graphics.TOP | Graphics.LEFT);
		}

		/**
		 * Advance the spinner and repaint.
		 */
		public final synchronized void tick() {
			spinner++;
			// Wraps 7 back to 0, keeping the dot count in range.
			spinner %= 8;
			
			repaint();
		}

		/**
		 * Update progress indicator.
		 * @param progress progress state
		 */
		public final synchronized void setProgress(final int progress) {
			// Updates are dropped while maxProgress is still 0, which includes the time before the
			// setProgressText runnable has run. They are also dropped when the step since the last
			// shown value is below one percent, e.g. with maxProgress 500 the step must be at
			// least 5; a value lower than the shown one is always dropped.
			if ((maxProgress == 0)
					|| (progress - this.progress < maxProgress / 100)) {
				return;
			}
			// Fields are changed on the UI thread, so paint sees the new value together with the
			// repaint it asks for.
			Bootstrap.runOnUi(new Runnable() {
				public final void run() {
					WaitScreen.this.progress = progress;
					
					repaint();
				}
			});
		}
		
		public final synchronized void setProgressText(final int maxProgress, final String text) {
			Bootstrap.runOnUi(new Runnable() {
				public final void run() {
					WaitScreen.this.maxProgress = maxProgress;
					WaitScreen.this.progressText = text;
					
					repaint();
				}
			});
		}

	/**
	 * Handle command event.
	 * @param command
	 * @param displayable
	 */
		public final void commandAction(Command command, Displayable displayable) {
			// The model check ignores Cancel after close, e.g. a second press.
			if ((command == cancelCommand) && (model != null)) {
				// Read before close, because close sets model to null.
				Object payload = model.nextScreen;
				
				model.cancel();
				
				close();
			
				Bootstrap.getScreenManager().show(payload);
			}
		
		}
	
	}
}
