import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * Main midlet class for COASTAL FORCE. Instances were given to all classes, so each can change the state of the game.
 */
public class CoastalForce extends MIDlet {
	public static final boolean DEBUG = false;
	private boolean pausedByPlayer;
	/**
	 * Static and toggled only from the menu; read through the static isSound().
	 */
	private static boolean sound = true;
	/**
	 * Act matches menu items by their text, because pausing puts "Continue" at position 0 and
	 * shifts every index by one. Item 2 switches between "Turn sounds off" and "Turn sounds on".
	 */
	private String[] mainMenuItems = { "New game", "High scores", "Turn sounds off", "Exit", "Help", "About" };
	/**
	 * Read from the application descriptor when the MIDlet object is constructed.
	 */
	private final String version = getAppProperty("MIDlet-Version");
	private final String ABOUT_TEXT = getAppProperty("MIDlet-Name") + ", version " + version
			+ "\nCopyright 2003 Harbor Soft Ltd. All rights reserved. Developed by "
			+ getAppProperty("MIDlet-Vendor") + " " + getAppProperty("MIDlet-Info-URL")
			+ "\nSoftware is provided \"AS IS\" without warranty of any kind. In no event, shall we be liable for any claim, damages or other liability.";
	private final String HELP_TEXT = "Prevent the enemy ships from reaching the shore and destroying your cannons. Press the number of the cannon to fire on the ships. Alternatively you can move the joystick right and left to select cannon and press it to fire. Please note that you have a limited number of bullets for each level. Press '*' to switch between bullets and level display. Press the left selection button to pause the game. For further assistance, please send us an email at support@games.example";
	private final String CONGRATS_PREFIX = "Congratulations! You received ";
	private final String CONGRATS_SUFIX = " points and entered the TOP FIVE!";
	private int counter;
	public static final int MAX_COUNT = 65;
	private Media media;
	private Display display;
	private Gauge loadingGauge; // Progress bar for loading the media during load
	private Form loadingForm;// Form that will display the progress bar
	private Scores scores;// Represents the high scores part of the application
	private List mainMenu; // Represents main menu and is displayed if the player presses the left selection key
	private StringItem congratsItem;
	private TextField nameField;// Text field for entering name in high scores. Appears near the footer of the enterNameForm. Max capacity 20 chars
	private CommandListener act;
	private Engine engine;
	private BattleField screen; // represents the battle field screen
	private Form helpForm; // form that displays the help message
	private Form aboutForm;// form that displays the about message
	private Form highScoresForm;// form that supports high scores
	private Form enterNameForm;// form which appears when new high score has been achieved
	private Command back;// Navigation command used in helpForm, aboutForm, highScoresForm
	private Command clear;// Navigation command used in the highScoresForm; When selected clears the scores
	private Command store;// Navigation command used in the enterNameForm; When selected stores high score

	/**
	 * Entry point of the application, starts initializing the mid-let. Sets the loadingForm and loadingGauge to be Displayable. Loads Media and then
	 * sets the mainMenu to be Displayable.
	 */
	public void startApp() {
		try {
			// Since this method could be called more than once
			// Start from the main Form
			if (display == null) {
				loadingForm = new Form("Loading");
				loadingGauge = new Gauge("Please wait", false, MAX_COUNT, counter);
				loadingForm.append(loadingGauge);
				display = Display.getDisplay(this);
				display.setCurrent(loadingForm);
				// Loading runs on its own thread, so startApp() returns and the loading form can
				// be drawn and advanced.
				new Init(this).start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Calls engine's start() method, which starts the rendering. The battle field screen calls it from showNotify().
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException {
		try {
			if (!engine.isStopped())
				return;// Already running
			// Menu commands are ignored during play; pauseApp() and proccessScore() attach the
			// listener again.
			mainMenu.setCommandListener(null);
			engine.start();// Starts rendering
		} catch (Exception e) {
		}
	}

	/**
	 * Stops the engine. Displays the mainMenu which allows the user to further actions.
	 */
	public void pauseApp() {
		try {
			engine.stop();
			mainMenu.setCommandListener(act);
			// "Continue" is added only if position 0 does not already hold it, so repeated pauses
			// keep one entry. The menu must not be empty.
			if (!mainMenu.getString(0).equals("Continue")) {
				mainMenu.insert(0, "Continue", null);
				mainMenu.setSelectedIndex(0, true);
			}
			display.setCurrent(mainMenu);
		} catch (Exception e) {
		}
	}

	/**
	 * Notifies the destruction of the application and stops the engine.
	 */
	public void exit() {
		try {
			// destroyApp() stops the engine, then the system is told.
			destroyApp(true);
			notifyDestroyed();
		} catch (Exception e) {
		}
	}

	/**
	 * Stops the engine.
	 * 
	 * @param unconditional
	 *            not used
	 */
	public void destroyApp(boolean unconditional) {
		// Exit from the initialization error form can come before the engine exists.
		if (engine != null)
			engine.stop();
	}

	/**
	 * Increments the value of loadingGauge. Mainly used during MIDlet initialization.
	 */
	public void incrementGauge() {
		try {
			System.gc();
			counter = loadingGauge.getValue();
			counter++;
			loadingGauge.setValue(counter);
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the values of the highScoresForm. Processes scores model and displays the string representation of them.
	 */
	private void showScores() {
		highScoresForm = new Form("High scores");// Creates new form which has for head of - High scores; On each score creates new StringItem
		highScoresForm.addCommand(back);
		highScoresForm.addCommand(clear);
		highScoresForm.setCommandListener(act);
		// Scores are padded to four digits: 7 shows "0007 - ", 42 shows "0042 - " and 512 shows
		// "0512 - ". Values of 1000 and up are not padded.
		if (!scores.isEmpty()) {
			// The loop runs over the names, so getHighScores() must have at least as many entries.
			for (int i = 0; i < scores.getNames().length; i++) {
				int value = scores.getHighScores()[i];
				String str = String.valueOf(value) + " - ";
				if (value >= 100 && value < 1000)
					str = "0" + str;
				if (value >= 10 && value < 100)
					str = "00" + str;
				if (value < 10)
					str = "000" + str;
				StringItem item = new StringItem(null, str + scores.getNames()[i] + "\n");
				highScoresForm.append(item);
			}
		} else
			highScoresForm.append("No scores yet.");
		display.setCurrent(highScoresForm);
	}

	/**
	 * Processes alerts. Creates and displays an Alert depending on the parameters.
	 * 
	 * @param title
	 *            title of the alert
	 * @param str
	 *            string val of the alert
	 * @param next
	 *            the Displayable to be displayed after the alert.
	 * @param isError
	 *            identifies if this is an error or not. Has effect on some of the alert parameters.
	 */
	public void proccessAlerts(String title, String str, Displayable next, boolean isError) {
		Alert alert = null;
		if (isError) {
			if (title == null)
				title = "ERROR";
			alert = new Alert(title, str, null, AlertType.ERROR);
		} else
			alert = new Alert(title, str, null, AlertType.CONFIRMATION);
		// FOREVER means the user must dismiss the alert before next is shown.
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, next);
	}

	public boolean isPausedByPlayer() {
		return pausedByPlayer;
	}

	public void setPausedByPlayer(boolean pausedByPlayer) {
		this.pausedByPlayer = pausedByPlayer;
	}

	/**
	 * Processes user's score. Decides whether to include it in the high-scores.
	 */
	public void proccessScore() {
		// start() cleared the listener; without this line the menu would not respond after game
		// over.
		mainMenu.setCommandListener(act);
		Displayable d = mainMenu;
		// Zero scores never qualify. Index 4 is treated as the lowest score kept, and a tie with
		// it does not qualify.
		if (scores.getScore() > 0) {
			if ((scores.getHighScores().length < 5) || (scores.getScore() > scores.getHighScores()[4])) {
				congratsItem.setText(CONGRATS_PREFIX + scores.getScore() + CONGRATS_SUFIX);
				d = enterNameForm;
			}
		}
		proccessAlerts("Game over!", "Your score is " + scores.getScore() + " points!", d, false);
	}

	/**
	 * Returns whether the sound is turned off or on
	 * 
	 * @return true if the sound is on
	 */
	public static boolean isSound() {
		return sound;
	}

	public Display getDisplay() {
		return display;
	}

	static class Init extends Thread {
		final CoastalForce midlet;

		private Init(CoastalForce midlet) {
			this.midlet = midlet;
		}

		public void run() {
			try {
				// Media loading advances the same loading gauge.
				midlet.media = Media.getMedia(midlet.loadingGauge);
				initMIDlet();
				new SplashCanvas(midlet.display, midlet.mainMenu, midlet.media.getMisc()[Media.SPLASH]);
			} catch (Exception e) {
				// Any initialization failure clears stored high scores and leads, after the alert,
				// to a form whose only command exits.
				Scores.clear();
				Form errorForm = new Form("ERROR");
				errorForm.append("Unrecoverable error during initialization. Please try to run the game again. If the error persists, please contact us at support@games.example");
				errorForm.addCommand(new Command("Exit", Command.EXIT, 5));
				errorForm.setCommandListener(new CommandListener() {
					public void commandAction(Command c, Displayable d) {
						midlet.exit();
					}
				});
				midlet.proccessAlerts(null, e.getMessage(), errorForm, true);
			}
		}

		public void initMIDlet() throws IOException, RecordStoreException {
			midlet.scores = Scores.getScores();
			midlet.incrementGauge();
			midlet.screen = new BattleField(midlet);
			midlet.engine = Engine.getEngine(midlet.screen);
			// Act is an inner class bound to this midlet and must exist before the forms below
			// register it.
			midlet.act = midlet.new Act();
			midlet.back = new Command("Back", Command.BACK, 1);
			midlet.clear = new Command("Clear", Command.OK, 1);
			midlet.store = new Command("Store", Command.OK, 1);
			midlet.incrementGauge();
			midlet.congratsItem = new StringItem(null, null);
			// Names are limited to 20 characters.
			midlet.nameField = new TextField("Enter your name", null, 20, TextField.ANY);
			midlet.mainMenu = new List("CoastalForce", List.IMPLICIT, midlet.mainMenuItems, null);
			midlet.mainMenu.setCommandListener(midlet.act);
			midlet.helpForm = new Form("Help");
			midlet.helpForm.append(midlet.HELP_TEXT);
			midlet.helpForm.addCommand(midlet.back);
			midlet.helpForm.setCommandListener(midlet.act);
			midlet.aboutForm = new Form("About");
			midlet.aboutForm.append(midlet.ABOUT_TEXT);
			midlet.aboutForm.addCommand(midlet.back);
			midlet.aboutForm.setCommandListener(midlet.act);
			midlet.enterNameForm = new Form("Well done!");
			midlet.enterNameForm.addCommand(midlet.store);
			midlet.enterNameForm.setCommandListener(midlet.act);
			midlet.enterNameForm.append(midlet.congratsItem);
			midlet.enterNameForm.append(midlet.nameField);
		}
	}

	/**
	 * Private inner class that processes different actions. Implements CommandListener. Used in forms like mainMenu, warnings, help, high-scores etc.
	 */
	private class Act implements CommandListener {
		/**
		 * Processes actions performed on the forms of the game. Decides what to do with the activated object according to the parameters.
		 * 
		 * @param c
		 *            command which was activated on the form
		 * @param d
		 *            the Displayable instance on which the command was activated
		 */
		public void commandAction(Command c, Displayable d) {
			System.gc();
			if (c == List.SELECT_COMMAND) {
				int index = mainMenu.getSelectedIndex();// Index of the selected item
				// The game resumes without a restart: the screen's showNotify() calls start(),
				// which resumes the stopped engine.
				if (mainMenu.getString(index).equals("Continue")) {// The game is paused
					mainMenu.delete(0);
					mainMenu.setCommandListener(null);
					pausedByPlayer = false;
					display.setCurrent(screen);
				} else if (mainMenu.getString(index).equals(mainMenuItems[0])) {// New game
					// A new game drops "Continue" and then re-initializes the engine.
					if (mainMenu.getString(0).equals("Continue"))
						mainMenu.delete(0);
					try {
						if (engine != null) {
							engine.stop();
						}
						engine.init();
						display.setCurrent(screen);
					} catch (IOException e) {
						proccessAlerts(null, e.getMessage(), mainMenu, true);
					}
				} else if (mainMenu.getString(index).equals(mainMenuItems[1]))// High scores
					showScores();
				else if (mainMenu.getString(index).equals(mainMenuItems[3]))// Exit
					exit();
				else if (mainMenu.getString(index).equals(mainMenuItems[4]))// Help
					display.setCurrent(helpForm);
				else if (mainMenu.getString(index).equals(mainMenuItems[5]))// About
					display.setCurrent(aboutForm);
				else if (mainMenu.getString(index).equals(mainMenuItems[2]) || mainMenu.getString(index).equals("Turn sounds on")) {// Turn sounds on/off
					String str = "Turn sounds ";
					// The label shows the next action: with sound on it becomes "Turn sounds on"
					// and the flag is set to false.
					if (sound)
						str = str + "on";
					else
						str = str + "off";
					mainMenu.set(index, str, null);
					sound = !sound;
				}
			} else if (c == back)// Dispose dialog or form return to mainMenu
				display.setCurrent(mainMenu);
			else if (c == clear) {// Clears the high-scores
				Scores.clear();
				proccessAlerts(null, "High scores have been cleared.", mainMenu, false);
			} else if (c == store) {// Store the name for the high-score
				try {
					scores.insertScore(nameField.getString());
					// On a failure the error alert shows instead, then the menu.
					showScores();
				} catch (RecordStoreException e) {
					proccessAlerts(null, e.getMessage(), mainMenu, true);
				} catch (IOException e) {
					proccessAlerts(null, e.getMessage(), mainMenu, true);
				}
			}
		}
	}
}
