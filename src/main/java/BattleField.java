import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class that represents the screen you see while playing. Repaints it self as well as processes all the input actions.
 */
public class BattleField extends FullCanvas {
	private Engine engine;
	private CoastalForce parent;
	private Media media = Media.getMedia();
	private boolean showScript;
	/**
	 * Raw device key codes; only NAVY_LEFT and NAVY_RIGHT are tested here, and they pause the
	 * game.
	 */
	public static final int JOYSTICK_LEFT = -3;
	public static final int JOYSTICK_RIGHT = -4;
	public static final int JOYSTICK_FIRE = -5;
	public static final int NAVY_LEFT = -6;
	public static final int NAVY_RIGHT = -7;
	private boolean showBullets;
	private boolean showNoAmmo;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            midlet
	 * @throws IOException
	 */
	BattleField(CoastalForce parent) throws IOException {
		this.parent = parent;
	}

	public void setEngine(Engine engine) {
		this.engine = engine;
	}

	/**
	 * Process repeated key events. Calls the overridden keyPressed() method
	 * 
	 * @param keyCode
	 *            code of the user actuated key
	 */
	protected void keyRepeated(int keyCode) {
		// A held key acts like repeated presses, so the engine gets processAction once per repeat.
		keyPressed(keyCode);
	}

	/**
	 * Processes event if the user pressed a key. '*' switches between bullets and level display. Pauses the game if the player
	 * activated one of the selection keys.
	 * 
	 * @param keyCode
	 *            code of the user actuated key
	 */
	protected void keyPressed(int keyCode) {
		try {
			System.gc();
			// '*' only flips the counter shown on the right; the key still goes on to the engine.
			if (keyCode == KEY_STAR)
				showBullets = !showBullets;
			// Soft keys pause and return here, so the engine never gets them.
			if (keyCode == NAVY_LEFT || keyCode == NAVY_RIGHT) {
				parent.setPausedByPlayer(true);
				parent.pauseApp();
				return;
			}
			if (engine != null)
				engine.processAction(keyCode);
		} catch (Exception e) {
		}
	}

	/**
	 * Repaints the canvas and all the objects visible to the battle field. Supports some basic clipping.
	 * 
	 * @param g
	 *            graphics object that will repaint the canvas
	 */
	public void paint(Graphics g) {
		try {
			// Nothing is drawn until setEngine() has been called.
			if (engine == null)
				return;
			// Painted back to front: background, shore, selection, bombs, ships, explosions,
			// cannons, then the score bar; later layers cover earlier ones.
			engine.getBackground().paint(g);
			Vector shore = engine.getShore();
			for (int i = 0; i < shore.size(); i++) {
				Sprite s = (Sprite) shore.elementAt(i);
				s.paint(g);
			}
			engine.getSelection().paint(g);
			Vector bombs = engine.getPlayerBombs();
			for (int i = 0; i < bombs.size(); i++) {
				Sprite bomb = (Sprite) bombs.elementAt(i);
				bomb.paint(g);
			}
			Vector ships = engine.getShips();
			for (int i = 0; i < ships.size(); i++) {
				Sprite ship = (Sprite) ships.elementAt(i);
				ship.paint(g);
			}
			Vector booms = engine.getBooms();
			for (int i = 0; i < booms.size(); i++) {
				Sprite boom = (Sprite) booms.elementAt(i);
				boom.paint(g);
			}
			Vector cannons = engine.getCannons();
			for (int i = 0; i < cannons.size(); i++) {
				Sprite cannon = (Sprite) cannons.elementAt(i);
				// Cannon slots can be null and are skipped.
				if (cannon != null)
					cannon.paint(g);
			}
			// Digit images 0 to 9 are numerals; POINTS labels the score, LEVEL the level and
			// BULLETS the bullets.
			Image score = media.getDigits()[Media.POINTS];
			g.setClip(3, 2, score.getWidth(), score.getHeight());
			g.drawImage(score, 3, 2, Graphics.TOP | Graphics.LEFT);
			// The label sits at x=3, so the number starts 2 px after its right edge.
			paintDigits(g, score.getWidth() + 5, Integer.toString(engine.getScores().getScore()), Graphics.TOP | Graphics.LEFT);
			int w;
			Image level = null;
			if (!showBullets) {
				// w is the number's left edge measured from the right edge, plus a 5 px gap. Two 8
				// px digits return 5+16=21, so w=26 and the label ends at getWidth()-26.
				w = paintDigits(g, 5, Integer.toString(engine.getScores().getLevel()), Graphics.TOP | Graphics.RIGHT) + 5;
				level = media.getDigits()[Media.LEVEL];
			} else {
				w = paintDigits(g, 5, Integer.toString(engine.getScores().getBullets()), Graphics.TOP | Graphics.RIGHT) + 5;
				level = media.getDigits()[Media.BULLETS];
			}
			g.setClip(getWidth() - w - level.getWidth(), 2, level.getWidth(), level.getHeight());
			g.drawImage(level, getWidth() - w, 2, Graphics.TOP | Graphics.RIGHT);
			if (showNoAmmo) {
				// The no-ammo image is centred across the screen and halfway down the first
				// background image.
				g.setClip(getWidth() / 2 - media.getMisc()[Media.NO_AMMO].getWidth() / 2, media.getBackgrounds()[0].getHeight() / 2 - media.getMisc()[Media.NO_AMMO].getHeight() / 2, media
						.getMisc()[Media.NO_AMMO].getWidth(), media.getMisc()[Media.NO_AMMO].getHeight());
				g.drawImage(media.getMisc()[Media.NO_AMMO], getWidth() / 2, media.getBackgrounds()[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the digits appearing on the score bar. Takes all attributes s.a. location, verticalAnchor, digits etc.
	 * 
	 * @param g
	 *            graphics to be painted
	 * @param location
	 *            x-position of the horizontal cursor
	 * @param str
	 *            string of digits to be painted
	 * @param verticalAnchor
	 *            the anchor used; TOP | LEFT paints from the left edge, any other value paints right-aligned from the right edge.
	 * @return the location after the string has been painted.
	 */
	public int paintDigits(Graphics g, int location, String str, int verticalAnchor) {
		// location is measured from the left edge for TOP|LEFT and from the right edge otherwise,
		// and the returned value uses the same terms. Only '0' to '9' map to digit images. Any
		// other character gives an index outside them, so painting stops and the position reached
		// so far is returned.
		int digitStart = location;
		try {
			if (verticalAnchor == (Graphics.TOP | Graphics.LEFT)) {
				for (int i = 0; i < str.length(); i++) {
					Image img = media.getDigits()[str.charAt(i) - '0'];
					// The clip is one digit wide, so each draw touches only its own cell at y=4.
					g.setClip(digitStart, 4, img.getWidth(), img.getHeight());
					g.drawImage(img, digitStart, 4, verticalAnchor);
					digitStart = digitStart + img.getWidth();
				}
			} else {
				// Right-aligned strings are painted from the last digit leftwards. "42" with
				// location 5 and 8 px digits puts '2' ending at getWidth()-5 and '4' at
				// getWidth()-13, and returns 21.
				for (int i = str.length() - 1; i >= 0; i--) {
					Image img = media.getDigits()[str.charAt(i) - '0'];
					g.setClip(getWidth() - digitStart - img.getWidth(), 4, img.getWidth(), img.getHeight());
					g.drawImage(img, getWidth() - digitStart, 4, verticalAnchor);
					digitStart = digitStart + img.getWidth();
				}
			}
		} catch (Exception e) {
		}
		return digitStart;
	}

	/*
	 * Called when the canvas is hidden, e.g. when the main menu pops up.
	 */
	protected void hideNotify() {
		try {
			// Sound is silenced on every hide, even when the engine is already stopped.
			media.stopAll();
			if (!engine.isStopped()) {
				// During a script the engine is only stopped; otherwise hiding opens the pause
				// menu.
				if (isShowScript())
					engine.stop();
				else
					parent.pauseApp();
			}
		} catch (Exception e) {
		}
	}

	/*
	 * Called when the canvas becomes visible; starts the game if it is stopped.
	 */
	protected void showNotify() {
		try {
			// start() returns at once if the engine is already running, so repeated show events do
			// not restart it.
			setShowScript(false);
			try {
				parent.start();
			} catch (IOException e) {
				parent.proccessAlerts(null, e.getMessage(), this, true);
			}
		} catch (Exception e) {
		}
	}

	public CoastalForce getParent() {
		return parent;
	}

	public void setParent(CoastalForce parent) {
		this.parent = parent;
	}

	public boolean isShowScript() {
		return showScript;
	}

	public void setShowScript(boolean showScript) {
		this.showScript = showScript;
	}

	public boolean isShowBullets() {
		return showBullets;
	}

	public void setShowBullets(boolean showBullets) {
		this.showBullets = showBullets;
	}

	public boolean isShowNoAmmo() {
		return showNoAmmo;
	}

	public void setShowNoAmmo(boolean showNoAmmo) {
		this.showNoAmmo = showNoAmmo;
	}
}
