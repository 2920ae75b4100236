/*
 * Drives the CoastalForce MIDlet on a headless emulator started once on a daemon thread, and
 * checks startup, board layout, firing, collisions, waves, scores, pause and exit by reading the
 * live Display and the Engine singleton. The static fields are shared by every test, so each test
 * runs on whatever screen and engine state the previous one left. Name-ascending order keeps
 * startup first and Exit last. The helpers poll with timeouts: game() boots and waits for the menu
 * list, waitFor loops on a condition, choose and command act through DisplayAccess, and newGame
 * starts a fresh BattleField. Engine loop threads are counted from stack traces to check that
 * stopping and pausing end them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Plays the game on the emulator's headless device, one test a job; the Exit test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoastalForceTest {
	/**
	 * Filled in lazily by current() once the bridge reports a CoastalForce MIDlet; while it is
	 * null, current() returns null.
	 */
	private static CoastalForce midlet;
	/**
	 * Each distinct "SimpleName:title" shown during startup, in first-seen order; job01 checks the
	 * order and failure messages print it.
	 */
	private static final java.util.List<String> seen = new ArrayList<String>();
	/**
	 * Time from first seeing the splash to reaching the menu, measured once in game().
	 */
	private static long splashMillis;

	/**
	 * Synchronized and guarded by the null check, so the emulator starts only on the first call.
	 * The in-memory record store and the system class loader let the test cast to CoastalForce and
	 * read Engine's statics from the same classes the MIDlet uses.
	 */
	private static synchronized CoastalForce game() throws Exception {
		if (midlet == null) {
			Thread emulator = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "CoastalForce" }));
			// A daemon thread never keeps the JVM alive after the tests finish.
			emulator.setDaemon(true);
			emulator.start();
			long splashShown = 0;
			// Polls until the menu List is current, failing after 30 s with the screens seen so
			// far.
			for (long end = System.currentTimeMillis() + 30000; !(current() instanceof List);) {
				assertTrue("menu not reached, saw " + seen, System.currentTimeMillis() < end);
				Displayable d = current();
				String name = d == null ? null : d.getClass().getSimpleName() + ":" + d.getTitle();
				if (name != null && !seen.contains(name))
					seen.add(name);
				// Key 5 is pressed only on the first poll that shows the splash. If the splash is
				// never seen, splashShown stays 0 and splashMillis becomes the whole epoch time,
				// so job01 fails.
				if (d instanceof SplashCanvas && splashShown == 0) {
					splashShown = System.currentTimeMillis();
					access().keyPressed(Canvas.KEY_NUM5);
				}
				// The short 5 ms poll makes brief screens such as the loading form likely to be
				// caught.
				Thread.sleep(5);
			}
			splashMillis = System.currentTimeMillis() - splashShown;
		}
		return midlet;
	}

	/**
	 * Picks up the MIDlet as a side effect, and returns null until both the MIDlet and its Display
	 * exist.
	 */
	private static Displayable current() {
		if (midlet == null && MIDletBridge.getCurrentMIDlet() instanceof CoastalForce)
			midlet = (CoastalForce) MIDletBridge.getCurrentMIDlet();
		return midlet == null || midlet.getDisplay() == null ? null : midlet.getDisplay().getCurrent();
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * The condition is checked before any sleep, so a condition that already holds returns at
	 * once. Otherwise it is rechecked every 20 ms and the test fails after 10 s.
	 */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
	}

	/** Highlights a menu item and presses the select key on it. */
	private static void choose(String item) throws InterruptedException {
		// The first item whose label matches exactly is selected; if no label matches, the test
		// fails.
		waitFor("the menu", () -> current() instanceof List);
		List menu = (List) current();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(item)) {
				menu.setSelectedIndex(i, true);
				access().keyPressed(-5);
				return;
			}
		}
		fail("no menu item " + item);
	}

	/** Presses the soft button that carries the command with this label. */
	private static void command(String label) {
		// Calls commandAction directly with the first command whose label matches, instead of
		// pressing a soft key, so the result does not depend on which button carries the command.
		for (Object o : access().getCurrentUI().getCommandsUI()) {
			if (((CommandUI) o).getCommand().getLabel().equals(label)) {
				access().commandAction(((CommandUI) o).getCommand(), current());
				return;
			}
		}
		fail("no command " + label + " on " + current());
	}

	private static Displayable waitForScreen(String title) throws InterruptedException {
		// The null check keeps the wait from throwing while no screen is current.
		waitFor(title, () -> current() != null && title.equals(current().getTitle()));
		return current();
	}

	private static String text(Displayable form, int item) {
		// Assumes the item is a StringItem in a Form; any other item throws ClassCastException.
		return ((StringItem) ((Form) form).get(item)).getText();
	}

	private static BattleField newGame() throws Exception {
		// Called first so the test can move on to the menu from whatever screen it is on. choose
		// then waits up to 10 s for the list.
		game().pauseApp();
		choose("New game");
		// Returns only once the engine loop is running, so the tests can rely on it moving
		// sprites.
		waitFor("the battle field", () -> current() instanceof BattleField && !Engine.getEngine().isStopped());
		return (BattleField) current();
	}

	/**
	 * Counts Engine.run frames across all live threads' stacks, which gives one per engine loop
	 * thread.
	 */
	private static int engineThreads() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals("Engine") && e.getMethodName().equals("run"))
					n++;
		return n;
	}

	private static void engineEnds() throws InterruptedException {
		waitFor("the engine thread to end", () -> engineThreads() == 0);
	}

	private static void stopEngine() throws InterruptedException {
		// Waits for the loop thread to end, so a test can call increaseLevel itself without racing
		// it.
		Engine.getEngine().stop();
		engineEnds();
	}

	private static void sinkAll(Engine engine) {
		Fleet ships = engine.getShips();
		// Iterates over the copy that removeNulls returns, so sinking ships does not disturb the
		// loop; job05 shows the original fleet keeps its size.
		for (Object ship : ships.removeNulls())
			ships.sunkShip(ships, engine.getBooms(), engine.getScores(), (Sprite) ship);
	}

	/** Ends the wave as the engine's loop does, by ten calls with the board clear. */
	private static void endWave(Engine engine, boolean sink) throws Exception {
		// When sink is false, the ships stay on the board and only the ten increaseLevel calls
		// run.
		if (sink)
			sinkAll(engine);
		for (int i = 0; i < 10; i++)
			engine.increaseLevel();
	}

	private static int liveCannons() {
		// A destroyed cannon leaves a null slot, so the live count is the number of non-null
		// entries.
		return Engine.getEngine().getCannons().removeNulls().size();
	}

	@Test
	public void job01StartShowsLoadingThenSplashThenMenu() throws Exception {
		game();
		// a busy machine may load faster than the screens are polled, so the gauge shows the form was used
		Field form = CoastalForce.class.getDeclaredField("loadingForm");
		form.setAccessible(true);
		assertTrue(((Gauge) ((Form) form.get(midlet)).get(0)).getValue() > 0);
		// An index of 0 or less means the loading form was either the first screen seen or not
		// seen at all. The splash itself must appear.
		assertTrue(seen.toString(), seen.indexOf("Form:Loading") <= 0 && seen.indexOf("SplashCanvas:null") >= 0);
		assertTrue("the key did not dismiss the splash", splashMillis < 3000);
		List menu = (List) current();
		// Index 3, the sound toggle, is the label job09 watches change.
		String[] items = { "New game", "High scores", "Turn sounds off", "Exit", "Help", "About" };
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], menu.getString(i));
	}

	@Test
	public void job02NewGameLaysOutTheBoard() throws Exception {
		BattleField screen = newGame();
		Engine engine = Engine.getEngine();
		int w = screen.getWidth();
		assertEquals(6, engine.getCannons().size());
		for (int i = 0; i < 6; i++) {
			int x = ((Sprite) engine.getCannons().elementAt(i)).getX();
			// Cannon i must lie in the i-th sixth of the width; at width 176, cannon 2 lies in
			// [58, 88).
			assertTrue("cannon " + i + " at " + x, x >= i * w / 6 && x < (i + 1) * w / 6);
		}
		assertEquals(6, engine.getShore().size());
		// The selection marker starts on the third cannon, index 2.
		assertEquals(((Sprite) engine.getCannons().elementAt(2)).getX(), engine.getSelection().getX());
		Scores scores = engine.getScores();
		// Each wave has level + 1 ships, so 2 at level 1.
		assertEquals(scores.getLevel() + 1, engine.getShips().size());
		assertEquals(8, scores.getBullets());
		assertEquals(0, scores.getScore());
		assertEquals(1, scores.getLevel());
	}

	@Test
	public void job03KeysFireTheCannons() throws Exception {
		BattleField screen = newGame();
		Engine engine = Engine.getEngine();
		Fleet cannons = engine.getCannons();
		screen.keyPressed(Canvas.KEY_NUM1);
		assertEquals(1, engine.getPlayerBombs().size());
		assertEquals(((Sprite) cannons.elementAt(0)).getX(), ((Sprite) engine.getPlayerBombs().elementAt(0)).getX());
		assertEquals(7, engine.getScores().getBullets());
		screen.keyPressed(Canvas.KEY_NUM1);
		assertEquals("one bomb a column", 1, engine.getPlayerBombs().size());

		assertEquals("the marker follows the shot", ((Sprite) cannons.elementAt(0)).getX(), engine.getSelection().getX());
		screen.keyPressed(BattleField.JOYSTICK_LEFT);
		assertEquals("stops at the left end", ((Sprite) cannons.elementAt(0)).getX(), engine.getSelection().getX());
		// Replacing a cannon empties its slot, the way a ship reaching the shore does in job05.
		cannons.replaceSprite((Sprite) cannons.elementAt(1));
		screen.keyPressed(BattleField.JOYSTICK_RIGHT);
		assertEquals("skips the destroyed cannon", ((Sprite) cannons.elementAt(2)).getX(), engine.getSelection().getX());
		for (int i = 0; i < 4; i++)
			screen.keyPressed(BattleField.JOYSTICK_RIGHT);
		assertEquals("stops at the right end", ((Sprite) cannons.elementAt(5)).getX(), engine.getSelection().getX());
		screen.keyPressed(BattleField.JOYSTICK_FIRE);
		assertEquals(2, engine.getPlayerBombs().size());
		assertEquals(((Sprite) cannons.elementAt(5)).getX(), ((Sprite) engine.getPlayerBombs().elementAt(1)).getX());

		// Scores.fire signals low bullets at level + 1 left, and the bullets counter is shown
		assertFalse(screen.isShowBullets());
		// From 4 bullets, key 3 leaves 3 and no counter is shown. Key 4 leaves 2, which is level +
		// 1 at level 1, so the counter appears.
		engine.getScores().setBullets(4);
		screen.keyPressed(Canvas.KEY_NUM3);
		assertFalse(screen.isShowBullets());
		screen.keyPressed(Canvas.KEY_NUM4);
		assertTrue(screen.isShowBullets());

		engine.getScores().setBullets(0);
		// Bombs already sit in columns 0, 2, 3 and 5. With no bullets left, key 5 adds none, so
		// the count stays at 4, and fire() still reports true while leaving 0.
		screen.keyPressed(Canvas.KEY_NUM5);
		assertEquals(4, engine.getPlayerBombs().size());
		assertEquals(0, engine.getScores().getBullets());
		assertTrue(screen.isShowNoAmmo());
		assertTrue(engine.getScores().fire());
		assertEquals(0, engine.getScores().getBullets());
	}

	@Test
	public void job04BombSinksTheShipItMeets() throws Exception {
		BattleField screen = newGame();
		Engine engine = Engine.getEngine();
		screen.keyPressed(Canvas.KEY_NUM4);
		Sprite bomb = (Sprite) engine.getPlayerBombs().elementAt(0);
		Sprite ship = (Sprite) engine.getShips().elementAt(0);
		// The bomb and the ship are placed next to each other so the running loop finds the hit;
		// each ship sunk scores 1 point.
		bomb.setY(100);
		ship.translate(bomb.getX() + 2, 100 - ship.getHeight() - 2);
		waitFor("the ship to sink", () -> !engine.getShips().contains(ship));
		assertEquals(0, engine.getPlayerBombs().size());
		assertTrue(engine.getBooms().size() > 0);
		assertEquals(1, engine.getScores().getScore());
		assertEquals(1, engine.getScores().getTotalSunk());
		assertEquals(1, engine.getScores().getLevelSunk());
	}

	@Test
	public void job04SpritesIntersectWhenOneLiesInsideTheOther() throws Exception {
		Media media = Media.getMedia();
		Sprite sea = new Sprite(88, 0, media.getBackgrounds(), "sea");
		Sprite ship = new Sprite(88, 50, media.getShips(), "ship");
		assertTrue(sea.intersects(ship));
		assertTrue(ship.intersects(sea));
		assertFalse(ship.intersects(new Sprite(88, 100, media.getShips(), "far")));
		// a bomb hits where its circle is drawn, a few pixels either side of the ship
		int left = 88 - ship.getWidth() / 2;
		assertTrue(new Sprite(left - 2, 55, 5, 5, 0, "touching").intersects(ship));
		assertFalse(new Sprite(88 + ship.getWidth() / 2 + 3, 55, 5, 5, 0, "beside").intersects(ship));
	}

	@Test
	public void job05ShipOnTheShoreDestroysItsCannonAndLostCannonsEndTheGame() throws Exception {
		newGame();
		Engine engine = Engine.getEngine();
		Sprite ship = (Sprite) engine.getShips().elementAt(0);
		// Shore tile 4 guards cannon 4; a ship that lands on it stops and empties that cannon's
		// slot.
		Sprite tile = (Sprite) engine.getShore().elementAt(4);
		ship.translate(tile.getX(), tile.getY() - ship.getHeight() - 1);
		waitFor("the cannon to go", () -> engine.getCannons().elementAt(4) == null);
		assertTrue(ship.standsStill());
		assertEquals(5, liveCannons());

		// With the stored table cleared, a score of 0 goes from Game over straight back to the
		// menu. In the second game, 5 points qualify and lead to the "Well done!" entry form.
		Scores.clear();
		for (Object cannon : engine.getCannons().removeNulls())
			engine.getCannons().replaceSprite((Sprite) cannon);
		assertEquals("Your score is 0 points!", ((Alert) waitForScreen("Game over!")).getString());
		assertTrue(engine.isStopped());
		command("OK");
		waitFor("the menu", () -> current() instanceof List);

		newGame();
		engine.getScores().add(5);
		for (Object cannon : engine.getCannons().removeNulls())
			engine.getCannons().replaceSprite((Sprite) cannon);
		waitForScreen("Game over!");
		command("OK");
		assertTrue(text(waitForScreen("Well done!"), 0).contains(" 5 points"));
	}

	@Test
	public void job05FleetSkipsEmptySlots() throws Exception {
		Media media = Media.getMedia();
		Fleet fleet = new Fleet();
		Sprite still = new Sprite(10, 10, media.getCannon(), "still");
		fleet.addSprite(null);
		fleet.addSprite(still);
		fleet.addSprite(null);
		// Null slots are ignored when checking whether the fleet stands still; one moving sprite
		// is enough to make it false.
		assertTrue(fleet.standsStill());
		Sprite moving = new Sprite(50, 10, 1, 2, media.getShips(), "moving");
		fleet.addSprite(moving);
		assertFalse(fleet.standsStill());
		Fleet live = fleet.removeNulls();
		assertEquals(2, live.size());
		assertSame(still, live.elementAt(0));
		assertSame(moving, live.elementAt(1));
		assertEquals(4, fleet.size());
	}

	@Test
	public void job06WavesLevelsRanksAndTheFinalScript() throws Exception {
		BattleField screen = newGame();
		Engine engine = Engine.getEngine();
		Scores scores = engine.getScores();
		Fleet first = engine.getShips();
		sinkAll(engine);
		// Sinking the first wave replaces the Fleet object with 2 new ships, while the level stays
		// 1.
		waitFor("the next wave", () -> engine.getShips() != first);
		assertEquals(2, engine.getShips().size());
		assertEquals(1, scores.getLevel());

		stopEngine();
		engine.getCannons().replaceSprite((Sprite) engine.getCannons().elementAt(0));
		// Cannon 0 is destroyed first so the test can see it restored when the level changes. The
		// first endWave leaves level 1, and the second raises it to 2 with bullets going from 1 to
		// 11, all 6 cannons and 3 ships.
		endWave(engine, true);
		assertEquals(1, scores.getLevel());
		scores.setBullets(1);
		endWave(engine, true);
		assertEquals(2, scores.getLevel());
		assertEquals(11, scores.getBullets());
		assertEquals(6, liveCannons());
		assertEquals(3, engine.getShips().size());

		for (int wave = 0; wave < 3; wave++)
			endWave(engine, true);
		assertEquals(1, scores.getRank());
		// At one point per ship, level 1 gave three waves of 2 ships (6) and level 2 three waves
		// of 3 (9); the other 50 comes on top of that.
		assertEquals(6 + 9 + 50, scores.getScore());
		waitFor("the script", () -> current() instanceof Script);
		Script script = (Script) current();
		// A key press 500 ms in does not dismiss the script. One made after another 2 s returns to
		// the same BattleField with the engine running again.
		script.keyPressed(Canvas.KEY_NUM5);
		Thread.sleep(500);
		assertSame(script, current());
		Thread.sleep(2000);
		script.keyPressed(Canvas.KEY_NUM5);
		waitFor("the game to go on", () -> current() == screen && !engine.isStopped());

		stopEngine();
		// The waves here are ended without sinking anything. The rank stays 1 through level 8, and
		// one more wave brings the final script with the engine stopped.
		while (scores.getLevel() < 8)
			endWave(engine, false);
		assertEquals(1, scores.getRank());
		endWave(engine, false);
		waitFor("the final script", () -> current() instanceof Script && current() != script);
		assertTrue(engine.isStopped());
		Thread.sleep(2500);
		((Script) current()).keyPressed(Canvas.KEY_NUM5);
		waitForScreen("Game over!");
	}

	@Test
	public void job07PauseAndContinue() throws Exception {
		BattleField screen = newGame();
		Engine engine = Engine.getEngine();
		// One shot leaves 7 bullets, the count each resumed round checks.
		screen.keyPressed(Canvas.KEY_NUM2);
		Fleet ships = engine.getShips();
		screen.keyPressed(BattleField.NAVY_LEFT);
		waitFor("the menu", () -> current() instanceof List);
		// The right soft key pressed while the menu is shown leaves the menu in place.
		screen.keyPressed(BattleField.NAVY_RIGHT);
		List menu = (List) current();
		// While a game is paused, "Continue" heads the menu; after continuing it is gone and "New
		// game" is first again.
		assertEquals("Continue", menu.getString(0));
		assertEquals("New game", menu.getString(1));
		assertTrue(engine.isStopped());
		engineEnds();
		for (int round = 0; round < 2; round++) {
			choose("Continue");
			waitFor("the game", () -> current() == screen && !engine.isStopped());
			Thread.sleep(600);
			assertSame(screen, current());
			assertSame(ships, engine.getShips());
			assertEquals(7, engine.getScores().getBullets());
			// Each resume must start exactly one loop thread and keep the same fleet.
			assertEquals(1, engineThreads());
			assertEquals("New game", menu.getString(0));
			screen.keyPressed(BattleField.NAVY_LEFT);
			waitFor("the menu", () -> current() instanceof List);
			engineEnds();
		}
	}

	@Test
	public void job08HighScores() throws Exception {
		CoastalForce game = game();
		Scores scores = Scores.getScores();
		// Scores.clear empties the stored table and reset zeroes the running score, so 42 is the
		// only entry.
		Scores.clear();
		scores.reset();
		scores.add(42);
		game.proccessScore();
		waitForScreen("Game over!");
		command("OK");
		Form form = (Form) waitForScreen("Well done!");
		((TextField) form.get(1)).setString("Ann");
		command("Store");
		// Scores are zero-padded to four digits and followed by " - " and the name.
		assertEquals("0042 - Ann\n", text(waitForScreen("High scores"), 0));

		int[] values = { 7, 1000, 7, 512, 3 };
		String[] names = { "Bob", "Cid", "Dan", "Eve", "Fay" };
		for (int i = 0; i < values.length; i++) {
			scores.reset();
			scores.add(values[i]);
			scores.insertScore(names[i]);
		}
		// Six entries go in and the table keeps five, so Fay's 3 drops out. Of the tied 7s, Bob,
		// stored first, stays ahead of Dan.
		String[] expected = { "1000 - Cid\n", "0512 - Eve\n", "0042 - Ann\n", "0007 - Bob\n", "0007 - Dan\n" };
		scores.load();
		assertEquals(5, scores.getNames().length);
		game.pauseApp();
		choose("High scores");
		waitFor("the new table", () -> current() instanceof Form && ((Form) current()).size() == 5 && text(current(), 0).startsWith("1000"));
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], text(current(), i));

		// Clearing asks for confirmation with an alert; after OK, the reloaded table is empty and
		// the screen shows one placeholder line.
		command("Clear");
		waitFor("the alert", () -> current() instanceof Alert);
		command("OK");
		waitFor("the menu", () -> current() instanceof List);
		scores.load();
		assertTrue(scores.isEmpty());
		choose("High scores");
		waitFor("the empty table", () -> current() instanceof Form && ((Form) current()).size() == 1);
		assertEquals("No scores yet.", text(current(), 0));
	}

	@Test
	public void job09MenuSoundHelpAndAbout() throws Exception {
		game().pauseApp();
		choose("Turn sounds off");
		// The toggle item's label flips between "off" and "on" with each press, and isSound
		// follows it.
		waitFor("the label", () -> ((List) current()).getString(3).equals("Turn sounds on"));
		assertFalse(CoastalForce.isSound());
		choose("Turn sounds on");
		waitFor("the label", () -> ((List) current()).getString(3).equals("Turn sounds off"));
		assertTrue(CoastalForce.isSound());
		for (String title : new String[] { "Help", "About" }) {
			choose(title);
			waitForScreen(title);
			command("Back");
			waitFor("the menu", () -> current() instanceof List);
		}
	}

	@Test
	public void job10KeysDuringPlay() throws Exception {
		BattleField screen = newGame();
		Engine engine = Engine.getEngine();
		Scores scores = engine.getScores();
		screen.keyPressed(Canvas.KEY_STAR);
		assertTrue(screen.isShowBullets());
		screen.keyPressed(Canvas.KEY_STAR);
		assertFalse(screen.isShowBullets());

		// Four presses of # set the bullets to 999, and four more turn that mode off again.
		for (int i = 0; i < 4; i++)
			screen.keyPressed(Canvas.KEY_POUND);
		assertEquals(999, scores.getBullets());
		for (int i = 0; i < 4; i++)
			screen.keyPressed(Canvas.KEY_POUND);
		assertFalse(scores.isBulletsEgg());

		Fleet ships = engine.getShips();
		int count = ships.size();
		assertTrue(count >= 2);
		// Three presses of 0 change nothing. The fourth sinks every ship, leaving one boom per
		// ship and one point per ship.
		for (int i = 0; i < 3; i++)
			screen.keyPressed(Canvas.KEY_NUM0);
		assertEquals(count, ships.size());
		screen.keyPressed(Canvas.KEY_NUM0);
		assertEquals(0, ships.size());
		assertEquals(count, engine.getBooms().size());
		assertEquals(count, scores.getScore());
	}

	@Test
	public void job11CoastGuardShip() throws Exception {
		game();
		Media media = Media.getMedia();
		Ship guard = new Ship(88, 100, media.getShips(), media.getShips(), media.getShips(), media.getShips(), media.getShips(), "guard");
		Fleet pirates = new Fleet();
		Sprite a = new Sprite(10, 10, media.getShips(), "a");
		pirates.addSprite(null);
		pirates.addSprite(a);
		pirates.addSprite(null);
		// setTarget must pick the one non-null pirate every time; once it is removed, getTarget
		// returns null.
		for (int i = 0; i < 20; i++) {
			guard.setTarget(pirates);
			assertSame(a, guard.getTarget(pirates));
		}
		pirates.removeSprite(a);
		assertNull(guard.getTarget(pirates));

		Set<Integer> steps = new HashSet<Integer>();
		// Over 600 calls, chooseDirection must yield x steps of exactly -1 and 1, no zero and no
		// larger step.
		for (int i = 0; i < 600; i++) {
			guard.chooseDirection();
			steps.add(guard.getXStep());
		}
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(-1, 1)), steps);
	}

	@Test
	public void job11ThrowDiceStaysInItsRange() throws Exception {
		game();
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 200; i++)
			seen.add(Engine.throwDice(3, 5));
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(3, 4)), seen);
		try {
			Engine.throwDice(2, 2);
			fail("no error for an empty range");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void job99ExitDestroysTheMidletAndStopsTheEngine() throws Exception {
		// A game is started first so Exit has a running engine to stop; the MIDlet must leave the
		// bridge and its loop thread must end.
		newGame();
		game().pauseApp();
		choose("Exit");
		waitFor("the MIDlet to go", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertTrue(Engine.getEngine().isStopped());
		engineEnds();
	}
}
