/*
 * Loads and holds every image of the game and fronts the audio, as one instance shared by Engine,
 * Fleet and the screens. The first getMedia call does all the loading: the gameplay images, then
 * the script-screen images, then the audio setup. Each image load advances the optional Gauge by
 * one step, which gives 60 steps for the images. Later calls return the same instance and do not
 * reload. Callers select an image by indexing the returned arrays, using the constants declared
 * here.
 */
import java.io.IOException;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;

public class Media {

    private Image[] misc;
    private Image[] backgrounds;
    private Image[] ships;
    private Image[] booms;
    private Image[] digits;

    private Image[] cannon;
    private Image[] shore;

    private Audio audio;
    private static Media instance;


    private Image[] ranks;
    private Image[] medals;
    private Image[] scriptDigits;
    private Image[] awards;
    private Image[] statuses;
    private Image script;

    /**
     * Indexes into the three-entry array returned by getMisc.
     */
    public static final int SPLASH = 0;
    public static final int SELECTION = 1;
    public static final int NO_AMMO = 2;

    /**
     * These indexes fall in slots 10 to 12 of the 13-entry array returned by getDigits.
     */
    public static final int POINTS = 11;
    public static final int LEVEL = 10;
    public static final int BULLETS = 12;

    public static final int LEVEL_UP = 20;
    public static final int PLAYER_DOWN = 21;
    public static final int SHIP_DOWN = 22;
    public static final int PLAYER_SHOT = 23;


    /**
     * If this is the first call, loading proceeds without progress reporting.
     */
    public static Media getMedia() throws IOException {
        return getMedia(null);
    }

    /**
     * Only the gauge passed on the first call is used; on later calls the argument is ignored.
     */
    public static Media getMedia(Gauge gauge) throws IOException {
        if(instance == null) {
            instance = new Media(gauge);
        }
        return instance;
    }

    /**
     * Any missing image resource makes createImage throw an IOException, which aborts construction
     * and leaves the instance unset.
     */
    private Media(Gauge gauge) throws IOException {
        loadMainGraphics(gauge);
        loadScriptGraphics(gauge);

        audio = Audio.getAudio();
        System.out.println("calling init");
        audio.init(gauge);
    }

    /**
     * Loads 35 images, named by prefix and index from the resource root, in the same order as the
     * arrays are indexed.
     */
    private void loadMainGraphics(Gauge gauge) throws IOException {
        misc = new Image[3];
        for (int i = 0; i < misc.length; i++) {
            misc[i] = Image.createImage("/misc" + i + ".png");
            incrementGauge(gauge);
        }

        backgrounds = new Image[2];
        for (int i = 0; i < backgrounds.length; i++) {
            backgrounds[i] = Image.createImage("/bgr" + i + ".png");
            incrementGauge(gauge);
        }
        ships = new Image[4];
        for (int i = 0; i < ships.length; i++) {
            ships[i] = Image.createImage("/ship" + i + ".png");
            incrementGauge(gauge);
        }
        booms = new Image[5];
        for (int i = 0; i < booms.length; i++) {
            booms[i] = Image.createImage("/boom" + i + ".png");
            incrementGauge(gauge);
        }
        //shore
        shore = new Image[6];
        for (int i = 0; i < shore.length; i++) {
            shore[i] = Image.createImage("/shore" + i + ".png");
            incrementGauge(gauge);
        }
        //cannon
        cannon = new Image[2];
        for (int i = 0; i < cannon.length; i++) {
            cannon[i] = Image.createImage("/cannon" + i + ".png");
            incrementGauge(gauge);
        }
        //digits
        digits = new Image[13];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = Image.createImage("/" + i + ".png");
            incrementGauge(gauge);
        }
    }

    private void loadScriptGraphics(Gauge gauge) throws IOException {
        ranks = new Image[4];
        for (int i=0; i<ranks.length; i++) {
            ranks[i] = Image.createImage("/script/rank"+i+".png");
            incrementGauge(gauge);
        }
        medals = new Image[4];
        for (int i=0; i<medals.length; i++) {
            medals[i] = Image.createImage("/script/medal"+i+".png");
            incrementGauge(gauge);
        }
        scriptDigits = new Image[10];
        for (int i = 0; i < scriptDigits.length; i++) {
            scriptDigits[i] = Image.createImage("/script/" + i + ".png");
            incrementGauge(gauge);
        }
        awards = new Image[4];
        for (int i=0; i<awards.length; i++) {
            awards[i] = Image.createImage("/script/award"+i+".png");
            incrementGauge(gauge);
        }
        script = Image.createImage("/script/script.png");
        incrementGauge(gauge);

        statuses = new Image[2];
        for (int i = 0; i < statuses.length; i++) {
            statuses[i] = Image.createImage("/script/status" + i + ".png");
            incrementGauge(gauge);
        }
    }

    /**
     * Runs System.gc after every image and advances the gauge only when one is given; it is public
     * so the audio setup can report progress on the same gauge.
     */
    public void incrementGauge(Gauge gauge) {
        System.gc();
        if (gauge != null) {
            int value = gauge.getValue();
            value++;
            gauge.setValue(value);
        }
    }

    public Image[] getBooms() {
        return booms;
    }

    public Image[] getMisc() {
        return misc;
    }

    public Image[] getShips() {
        return ships;
    }

    public Image[] getBackgrounds() {
        return backgrounds;
    }

    public Image[] getDigits() {
        return digits;
    }

    /**
     * The loop flag is not passed on to the audio, and any failure to play is silently ignored.
     */
    public void play(int soundId, boolean loop) {
        try {
            audio.play(soundId);
        } catch(Exception e) {
        }
    }

    public void stopAll() {
        try {
            audio.stopAll();
        } catch (Exception e) {
        }
    }

    public Image[] getCannon() {
        return cannon;
    }


    public Image[] getShore() {
        return shore;
    }

    public Image[] getAwards() {
        return awards;
    }

    public Image[] getMedals() {
        return medals;
    }

    public Image[] getRanks() {
        return ranks;
    }

    public Image getScript() {
        return script;
    }

    public Image[] getScriptDigits() {
        return scriptDigits;
    }

    public Image[] getStatuses() {
        return statuses;
    }
}
