/*
 * Runs one game of ships closing in on a row of six shore cannons, and is reached everywhere
 * through a single shared instance. init builds the background, shore, cannons, selection marker
 * and the first wave; start then launches run on its own thread. Each 250 ms tick moves ships,
 * explosions and player bombs through Fleet, repaints the BattleField, and either ends the game
 * once every cannon is gone or queues the next wave once the current one is finished. Key presses
 * reach processAction on the UI thread and fire bombs or move the selection. Cannons, ships,
 * scores and the idle counter are therefore touched from both threads.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public class Engine implements Runnable {

    private BattleField screen;
    private Fleet ships;
    private Fleet cannons;
    private Fleet playerBombs;
    private Fleet shore;
    /**
     * Per-cannon recoil counter indexed like the cannons: 0 means idle, fire sets it to 1 and
     * tickBack advances it until the cannon returns to its idle frame.
     */
    private int[] tickState;
    private Fleet booms;
    private long last;
    private Sprite background;
    /**
     * Starts true so a game counts as stopped until run begins; stop only sets the flag, and run
     * exits at the top of its next tick.
     */
    private boolean stopped = true;
    private Thread runner;

    private static Random rnd;
    private Vector tmp;

    private int shipsCount;
    public static final int SHIPS_ADDITION = 1;

    private Scores scores;
    private Media media;
    private int idleCounter;
    /**
     * Keeps increaseLevel from starting a second wave while one is being set up; initShips clears
     * it again once the new ships exist.
     */
    private boolean requestIncreaseLevel;
    private Sprite selection;
    /**
     * Index 0 to 5 of the cannon the selection marker sits on; fire and moveSelection both update
     * it.
     */
    private int selected;
    private static Engine instance;

    private int shipsEggCount;
    private int bulletsEggCount;


    /**
     * Creates the engine on the first call only; later calls ignore the screen argument. If
     * construction throws, the exception is swallowed and null is returned.
     */
    public static Engine getEngine(BattleField screen) throws IOException, RecordStoreException {
        try {
            if (instance == null) {
                instance = new Engine(screen);
            }
        } catch (Exception e) {
        }
        return instance;
    }

    /**
     * For callers that need an existing engine; fails fast when the engine has not yet been
     * created through getEngine(BattleField).
     */
    public static Engine getEngine() {
        if (instance == null) {
            throw new IllegalArgumentException("engine not created");
        }
        return instance;
    }

    /**
     * Registers itself with the screen before anything else, so the screen holds the engine even
     * if a later step fails.
     */
    private Engine(BattleField screen) throws IOException, RecordStoreException {
        try {
            this.screen = screen;
            screen.setEngine(this);
            scores = Scores.getScores();
            rnd = new Random();
            media = Media.getMedia();
            tmp = new Vector();
        } catch (Exception e) {
        }
    }

    /**
     * Must run before start, because run and processAction use the fleets and sprites created
     * here. Calling it again resets the scores and rebuilds every fleet.
     */
    public void init() throws IOException {
        try {
            scores.reset();
            screen.setShowNoAmmo(false);
            screen.setShowBullets(false);

            background = new Sprite(media.getBackgrounds()[0].getWidth() / 2, 0, media.getBackgrounds(), "sea");
            //shore
            int xPos = 0;
            shore = new Fleet();
            for (int i = 0; i < media.getShore().length; i++) {
                Image img = media.getShore()[i];
                Sprite s1 = new Sprite(xPos + img.getWidth() / 2, screen.getHeight() - img.getHeight(), new Image[]{img}, "shore #" + i);
                shore.addSprite(s1);
                xPos += img.getWidth();
            }

            selection = new Sprite(0, screen.getHeight() - 51, new Image[]{media.getMisc()[Media.SELECTION]}, "selection");

            cannons = new Fleet();
            for (int i = 0; i < 6; i++) {
                // Each cannon sits at the centre of one of six equal columns: with a 240 px wide
                // screen, x = 20 + i * 40, giving 20, 60, 100, 140, 180 and 220.
                Sprite s = new Sprite(screen.getWidth() / 12 + i * screen.getWidth() / 6, screen.getHeight() - 44, media.getCannon(), "cannon #" + i);
                cannons.addSprite(s);
                if (i == 2) {
                    selected = i;
                    selection.setX(s.getX());
                }
                tickState = new int[6];
            }

            initShips();
            //booms
            booms = new Fleet();
            // The fleet is still empty here, so these setters only record their values in the
            // fleet and change no sprite.
            booms.setHorizontalStep(0);
            booms.setVerticalStep(0);
            booms.setBottomBoundary(screen.getHeight());

            //my bombs
            playerBombs = new Fleet();
            playerBombs.setHorizontalStep(0);
            playerBombs.setVerticalStep(-4);
            playerBombs.setBottomBoundary(screen.getHeight());

            try {
                Thread.sleep(300);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds level + SHIPS_ADDITION ships, each aimed at a random live cannon. For example, level 1
     * gives two ships: ship 0 starts at y = 0 and ship 1 one ship height higher, at y = -h.
     */
    public void initShips() throws IOException {
        try {
            ships = new Fleet();
            ships.setBottomBoundary(background.getHeight());

            for (int i = 0; i < scores.getLevel() + SHIPS_ADDITION; i++) {
                //get target cannon
                Vector liveCannons = cannons.removeNulls();
                // Picks from the live cannons only, so no ship is aimed at a destroyed slot; with
                // no live cannon, throwDice(0, 0) throws and the catch ends the wave setup.
                int sel = throwDice(0, liveCannons.size());

                final Sprite cannon = (Sprite) liveCannons.elementAt(sel);
                boolean left = throwDice(0, 2) == 0;
                // indexOf on the full fleet gives the cannon's column. The outer columns force the
                // side the ship starts from, so that it approaches from inside the screen.
                if (cannons.indexOf(cannon) == 0) {
                    left = false;
                }
                if (cannons.indexOf(cannon) == 5) {
                    left = true;
                }
                // ships start above the screen, stacked by their index
                int y = i * media.getShips()[0].getHeight() * (-1);
                // The horizontal offset from the cannon grows by half a ship height for each ship,
                // matching the extra height each later ship starts above the screen.
                int x = cannon.getX() + (media.getBackgrounds()[0].getHeight() - media.getShips()[0].getHeight() - 2 + i * media.getShips()[0].getHeight()) / 2;

                int direction = -1;
                Image[] imgs = new Image[]{media.getShips()[0], media.getShips()[1]};
                if (left) {
                    x = cannon.getX() - (media.getBackgrounds()[0].getHeight() - media.getShips()[0].getHeight() - 2 + i * media.getShips()[0].getHeight()) / 2;
                    direction = 1;
                    imgs = new Image[]{media.getShips()[2], media.getShips()[3]};
                }
                Sprite shp = new Sprite(x, y, direction, 2, imgs, String.valueOf(i));

                if (left) {
                    // Only the boundary on the side the ship moves toward is bounded, so
                    // Fleet.checkEdges drops a ship only after it has passed that side of the
                    // background.
                    shp.setLeftBoundary(Integer.MIN_VALUE);
                    shp.setRightBoundary(background.getWidth());
                } else {
                    shp.setLeftBoundary(0);
                    shp.setRightBoundary(Integer.MAX_VALUE);
                }

                ships.addSprite(shp);
                // Counts every ship spawned over the whole game and is never reset; gameOver
                // prints the total.
                shipsCount++;
                requestIncreaseLevel = false;
            }
        } catch (Exception e) {
        }
    }

    public Fleet getShips() {
        return ships;
    }

    public Fleet getPlayerBombs() {
        return playerBombs;
    }

    public Fleet getBooms() {
        return booms;
    }

    public Scores getScores() {
        return scores;
    }

    public void start() {
        try {
            runner = new Thread(this);
            runner.start();
        } catch (Exception e) {
        }
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Returns a value in [min, max), so max itself is never returned; max must be greater than
     * min.
     */
    public static int throwDice(int min, int max) {
        if (max <= min) {
            throw new IllegalArgumentException("Max(" + max + ") not bigger than min(" + min + ")");
        }
        // The unsigned shift clears the sign bit so the remainder is never negative; for example,
        // throwDice(0, 2) yields 0 or 1.
        return (rnd.nextInt() >>> 1) % (max - min) + min;
    }

    /**
     * The game loop. It runs until stop is called, the cannons are all lost, or the final level
     * ends it.
     */
    public void run() {
        try {
            int count = 0;
            long lastTick = 0;
            stopped = false;
            // A loop left from an earlier start ends here even when stopped was reset meanwhile.
            while (!stopped && runner == Thread.currentThread()) {
                // The inner min and outer max both clamp to 250, so every tick sleeps 250 ms
                // whatever time has passed.
                int delay = Math.max(250, Math.min(250, (int) (250 - (System.currentTimeMillis() - lastTick))));
                try {
                    Thread.sleep(delay);
                } catch (Exception e) {
                }
                lastTick = System.currentTimeMillis();
                // Ships move first so that cannons they destroy and explosions they cause exist
                // before bombs are checked against the ships in the same tick.
                ships.moveShips(shore, cannons, booms);
                booms.moveBooms();
                playerBombs.moveBombs(ships, booms, scores);

                tickBack();
                // The background animates on ticks 0, 5, 10 and so on, once every 1.25 s.
                if (count++ % 5 == 0) {
                    background.tick();
                    background.move();
                }
                screen.repaint();
                // Forces the pending paint to finish before the next tick changes the fleets.
                screen.serviceRepaints();

                if (cannons.isNull()) {
                    idleCounter++;
                    // Game over comes on the sixth consecutive tick without any cannon, which
                    // gives the final explosions about 1.5 s to play.
                    if (idleCounter == 6 && cannons.isNull()) {
                        idleCounter = 0;
                        media.stopAll();
                        gameOver();
                        return;
                    }
                } else {
                    // A wave is finished once every ship is gone or standing and no explosion is
                    // still running.
                    if ((ships.isEmpty() || ships.standsStill()) && booms.isEmpty()) {
                        try {
                            increaseLevel();
                        } catch (IOException e) {
                        } catch (RecordStoreException e) {
                        }
                    }

                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Called on every tick while a wave is finished. The new wave starts only when idleCounter
     * reaches 10, about 2.5 s after the wave finished.
     */
    public void increaseLevel() throws RecordStoreException, IOException {
        try {
            int level = scores.getLevel();

            idleCounter++;
            if (idleCounter == 10 && !requestIncreaseLevel) {
                requestIncreaseLevel = true;
                idleCounter = 0;
                // Level 8 is the last: the final script (GAME_OVER) is shown and the loop stops
                // instead of advancing.
                if (scores.getLevel() == 8) {
                    screen.setShowScript(true);
                    screen.getParent().getDisplay().setCurrent(new Script(screen, Script.GAME_OVER));
                    requestIncreaseLevel = false;
                    this.stop();
                    return;
                }

                media.stopAll();
                // Asks Scores to advance using a threshold of (level + 1) * WAVES_PER_LEVEL; a
                // true result means a new rank, which is shown on a Script screen.
                if (scores.increaseLevel((scores.getLevel() + SHIPS_ADDITION) * Scores.WAVES_PER_LEVEL)) {
                    screen.setShowScript(true);
                    screen.getParent().getDisplay().setCurrent(new Script(screen, Script.NEXT_RANK));
                }
                // A cannon is restored and the ammo indicators are cleared only when the level
                // number actually changed, not after every wave.
                if (level != scores.getLevel()) {
                    addCannon();
                    screen.setShowNoAmmo(false);
                    screen.setShowBullets(false);
                }

                // A new wave is spawned after every finished wave, whether or not the level
                // changed.
                initShips();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds one destroyed cannon in a randomly chosen empty slot, at the same position init
     * uses for that column; with no empty slot nothing changes.
     */
    private void addCannon() {
        try {
            Vector holes = new Vector();
            for (int i = 0; i < cannons.size(); i++) {
                Sprite sprite = (Sprite) cannons.elementAt(i);
                if (sprite == null) {
                    holes.addElement(new Integer(i));
                }
            }
            if (holes.size() > 0) {
                int idx = ((Integer) holes.elementAt(throwDice(0, holes.size()))).intValue();
                cannons.setElementAt(new Sprite(screen.getWidth() / 12 + idx * screen.getWidth() / 6, screen.getHeight() - 44, media.getCannon(), "cannon #" + idx), idx);
            }
        } catch (Exception e) {
        }
    }


    public void tickBack() {
        // returns a fired cannon to its idle frame after a few ticks
        for (int i = 0; i < tickState.length; i++) {
            if (tickState[i] == 4) {
                final Sprite cannon = (Sprite) cannons.elementAt(i);
                if (cannon != null) {
                    cannon.tick();
                }
                tickState[i] = 0;
            } else {
                if (tickState[i] != 0) {
                    tickState[i]++;
                }
            }
        }
    }

    /**
     * stop lets run's loop end, and the parent then handles the final score.
     */
    public void gameOver() {
        stop();

        final CoastalForce parent = screen.getParent();
        parent.proccessScore();

        System.out.println("ships " + shipsCount);
    }

    /**
     * Ignores every key while the engine is stopped. Each branch compares against a distinct code,
     * so one press triggers at most one action, apart from the early return after a joystick shot.
     */
    public void processAction(int action) {
        try {
            if (!stopped) {
                // The keys '1' to '6' are mapped to cannons 0 to 5.
                if (action >= Canvas.KEY_NUM1 && action <= Canvas.KEY_NUM6) {
                    fire(action - Canvas.KEY_NUM1);
                }

                // The joystick's fire fires whichever live cannon shares the selection marker's x.
                if (action == BattleField.JOYSTICK_FIRE) {
                    for (Enumeration ss = cannons.elements(); ss.hasMoreElements();) {
                        Sprite s = (Sprite) ss.nextElement();
                        if (s != null && s.getX() == selection.getX()) {
                            fire(cannons.indexOf(s));
                            return;
                        }
                    }
                }

                // The joystick steps the selection left or right.
                if (action == BattleField.JOYSTICK_RIGHT || action == BattleField.JOYSTICK_LEFT) {
                    moveSelection(action);
                }

                // every fourth press of 0 sinks all ships
                if (action == Canvas.KEY_NUM0 && ++shipsEggCount % 4 == 0) {
                    for (Enumeration es = ships.removeNulls().elements(); es.hasMoreElements();) {
                        Sprite sprite = (Sprite) es.nextElement();
                        ships.sunkShip(ships, booms, scores, sprite);
                    }
                }
                // every fourth press of # toggles the bullets cheat
                if (action == Canvas.KEY_POUND && ++bulletsEggCount % 4 == 0) {
                    scores.setBulletsEgg(!scores.isBulletsEgg());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * gun is a column index 0 to 5; an empty column does nothing, and a shot costs ammo only when
     * it is actually fired.
     */
    public void fire(int gun) {
        try {
            if (scores.getBullets() == 0) {
                screen.setShowNoAmmo(true);
                return;
            }
            boolean burst = false;
            final Sprite sprite = (Sprite) cannons.elementAt(gun);
            if (sprite != null) {
                // A cannon fires only when no bomb is in its column (bomb x equal to the cannon's
                // x), so each column has at most one bomb in flight.
                for (Enumeration e = playerBombs.elements(); e.hasMoreElements();) {
                    Sprite ps = (Sprite) e.nextElement();
                    if (ps.getX() == sprite.getX()) {
                        burst = true;
                        break;
                    }
                }
                if (!burst) {
                    // The bullets indicator turns on only when scores.fire() returns true.
                    if (scores.fire()) {
                        screen.setShowBullets(true);
                    }
                    // Firing with a number key also moves the selection marker to that cannon.
                    selected = gun;
                    selection.setX(sprite.getX());
                    Sprite shoot = new Sprite(sprite.getX(), sprite.getY(), 5, 5, 0,
                            String.valueOf(sprite.toString().charAt(sprite.toString().length() - 1)));
                    shoot.setYStep(-4);
                    playerBombs.addSprite(shoot);

                    if (CoastalForce.isSound()) {
                        media.play(3, true);
                    }

                    sprite.tick();
                    // Moves the cannon's recoil counter from 0 to 1; tickBack then returns the
                    // sprite to its idle frame four ticks later.
                    tickState[gun]++;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Steps the selection one column, skipping destroyed cannons by recursing in the same
     * direction; at column 0 or 5 it returns without moving the marker.
     */
    public void moveSelection(int action) {
        try {
            switch (action) {
                case BattleField.JOYSTICK_LEFT: {
                    if (selected == 0) {
                        return;
                    }
                    selected--;
                    break;
                }
                case BattleField.JOYSTICK_RIGHT: {
                    if (selected == 5) {
                        return;
                    }
                    selected++;
                    break;
                }
            }
            final Sprite currentCannon = (Sprite) cannons.elementAt(selected);
            if (currentCannon == null) {
                moveSelection(action);
            } else {
                selection.setX(currentCannon.getX());
            }
        } catch (Exception e) {
        }
    }

    public Fleet getCannons() {
        return cannons;
    }

    public void setCannons(Fleet cannons) {
        this.cannons = cannons;
    }

    /**
     * True while a countdown is running, that is, after game over or the next wave has been
     * triggered and before it has taken place.
     */
    public boolean isIdle() {
        return idleCounter != 0;
    }

    public Fleet getShore() {
        return shore;
    }

    public Sprite getBackground() {
        return background;
    }

    public Sprite getSelection() {
        return selection;
    }
}
