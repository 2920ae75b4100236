import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * This is the script screen.
 */
public class Script extends FullCanvas {
	
	/**
	 * The screen that opens when a rank is gained or the game ends.
	 */
	private BattleField parent;

	private Media media;

	private Timer timer;
	
	private Scores scores;
	
	/** NEXT_RANK or GAME_OVER. */
	private int status;
	
	private volatile boolean allowDissmis;
		
	public static final int NEXT_RANK = 0;
	public static final int GAME_OVER = 1;
	
    /**
     * Constructor.
     * @param parent
     * @param status
     * @throws IOException 
     * @throws RecordStoreException 
     */
	public Script(BattleField parent, int status) throws RecordStoreException, IOException {
		super();
		this.status = status;
		this.media = Media.getMedia();
		this.parent = parent;
		this.timer = new Timer();
		this.scores = Scores.getScores();
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint()
	 */
	public void paint(final Graphics g) {
		g.drawImage(media.getScript(), 0, 0, Graphics.TOP | Graphics.LEFT);
		this.paintDigits(g, 66, 72, String.valueOf(scores.getTotalSunk()));
		g.drawImage(media.getStatuses()[status], 21, 43, Graphics.TOP | Graphics.LEFT);
		// The rank is used as an index into the award, rank and medal image arrays, so each array
		// needs an entry for every rank the player can reach.
		g.drawImage(media.getAwards()[scores.getRank()], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(media.getRanks()[scores.getRank()], 27, 145, Graphics.TOP | Graphics.LEFT);
		g.drawImage(media.getMedals()[scores.getRank()], 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Paints digits
	 * @param Graphics cxt
	 * @param int x
	 * @param int y
	 * @param String digits
	 */
	public void paintDigits(Graphics cxt, int x, int y, String digits) {
		int temp = x;
		for (int i = 0; i < digits.length(); i++) {	
			// Each character is mapped to a digit image by its offset from '0'. The total sunk
			// only ever grows from zero, so its text holds digits only.
			final Image image = media.getScriptDigits()[digits.charAt(i) - '0'];
			cxt.drawImage(image, temp, y, Graphics.TOP | Graphics.LEFT);
			// Digits are laid out left to right with a 2 pixel gap.
			temp += image.getWidth() + 2;
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#showNotify()
	 */
	protected void showNotify() {
		// Set the screen to automatically dismiss itself in 7 seconds.
		timer.schedule(new CountDown(this), 7000);
		// Allow dismissing by key press after 2 seconds.
		timer.schedule(new DissmisAllower(this), 2000);
	}
	

	/**
	 * @return the parent
	 */
	public BattleField getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(BattleField parent) {
		this.parent = parent;
	}
	
	/** 
	 * Dismisses this screen.
	 */
	private synchronized void dismiss() {
		// Both the key press and the 7 second countdown go through here. Nothing happens until the
		// 2 second task has run, and only the first call after it goes on.
		if(allowDissmis) {
			allowDissmis = false;
			// Cancelling stops the countdown from dismissing the screen a second time. A cancelled
			// Timer cannot schedule new tasks.
			timer.cancel();
			// GAME_OVER goes on to score handling. NEXT_RANK returns to the battlefield.
			if(status == GAME_OVER) {
				parent.getParent().proccessScore();
			} else {
				parent.getParent().getDisplay().setCurrent(parent);
			}
		}	
	}
	
    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected void keyPressed(int keyCode) {
    	dismiss();
    }
    
    /**
     * Inner TimerTask inner class that dismisses the screen.
     */    
    private static class CountDown extends TimerTask   {
        private final Script script;

        private CountDown(Script script) {
            this.script = script;
        }

        public void run() {
            script.dismiss();
        }
    }

    /**
     * Inner TimerTask inner class that allows the screen to be dismissed.
     */    
    private static class DissmisAllower extends TimerTask   {
        private final Script script;

        private DissmisAllower(Script script) {
            this.script = script;
        }

        public void run() {
            // This runs on the timer thread, not on the event thread.
            script.allowDissmis = true;
        }
    }

}
