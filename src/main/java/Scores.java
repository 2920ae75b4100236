import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This is a singleton datasource to access the game scores.
 *
 * All high scores are stored into
 * a RecordStore and are retrieved from it when the class is instanciated.
 */
public class Scores {


	private int score;
	private int level;
	
	/** The highest score. */  
    private int highScore;
    
    /** The record id of the higest score. */
    private int highScoreID;

    /** The record store. */
    private RecordStore recordStore = null;

	private static Scores instance;

	private String[] names;
	
	private int[] highScores;
	
	/** The player's rank. */
	private int rank;
	
	/** The total number of ships sunk. */
	private int totalSunk;
	
	/** The number of ships sunk on the current level. */
	private int levelSunk;
	
	/** Number of sequent levels finished with the expected number of ships sunk. */
	private int clearLevelCount;
	
	/** The current wave within the level. */
	private int wave;
	
	private int bullets;
	private boolean bulletsEgg;
	
	public static final int WAVES_PER_LEVEL = 3;
	
	/**
	 * Gets the singleton instance of the DataSource.
	 * @return The DataSource instance.
	 * @throws RecordStoreException if an error occurs acessing the data.
	 * @throws IOException 
	 */
	public static Scores getScores() throws RecordStoreException, IOException {
		// The first call builds the instance, which opens the record store and loads the saved
		// list. Later calls return that same instance without reading storage again.
		if(instance == null) {
			instance = new Scores();
		}
		return instance;
	}
	
	/**
	 * This method retrieves all the scores from the RMS and
	 * initializes this DataSource.
	 * @throws IOException if an error occurs reading from storage.
	 * @throws RecordStoreException if an error occurs reading from storage.
	 */
	private Scores() throws RecordStoreException, IOException {
		load();
	}
	
	/**
	 * Starts a new game. The saved high score list is left as it is.
	 */
	public void reset() {
		score = 0;
		level = 1;
		rank = 0;
		clearLevelCount = 0;
		levelSunk = 0;
		totalSunk = 0;
		wave = 1;
		// The starting bullet count for level 1 is (1 + 1) * 3 + 2 = 8.
		setBullets(((getLevel() + 1) * WAVES_PER_LEVEL) + 2);
	}
	
	/**
	 * Increments the score by one point.
	 */
	public void add() {
		add(1);
	}
	
	/**
	 * Increments the score.
	 * @param n The increment.
	 */
	public void add(int n) {
		score = score + n;
	}
	
	/**
	 * Gets the score.
	 * @return The score.
	 */
	public int getScore() {
		return score;
	}
	
	/**
     * Loads the scores from storage.
     * @throws RecordStoreException if an error occurs loading from record store.
     * @throws IOException if an error occurs loading from record store.
     */
    public void load() throws RecordStoreException, IOException {
        // open the record store
        recordStore = RecordStore.openRecordStore("CoastalForceScores", true);

        DataInputStream dataInput = null;
        // Record 1 is the only record used. It holds an int count followed by that many pairs of
        // UTF name and int score, in the same layout save() writes.
        if(recordStore.getNumRecords() != 0) {
	        byte[] data = recordStore.getRecord(1);
	        dataInput = new DataInputStream(new ByteArrayInputStream(data));
	        int maxScoreCount = dataInput.readInt();
	        names = new String[maxScoreCount];
	        highScores = new int[maxScoreCount];
	        
	        for (int i = 0; i < maxScoreCount; i++) {
				names[i] = dataInput.readUTF();
				highScores[i] = dataInput.readInt();
			}
        } else {
			// On an empty store a record holding a zero count is written, so the next load reads
			// record 1 instead of adding another record.
			names = new String[0];
			highScores = new int[0];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(bos);
            dataOutput.writeInt(0);
            dataOutput.flush();
            final byte[] data = bos.toByteArray();
            recordStore.addRecord(data, 0, data.length);
		}
        // close the store
        close();
    }
    
    /**
     * Closes the recordstore.
     * @throws RecordStoreException if an error occurs closing the rms.
     */
    public void close() throws RecordStoreException {
        try {
            // A store that is already closed is accepted silently, so close() can follow a load or
            // save without tracking state.
            recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException e ) {
        	// already closed
        } 
    }
    
    /**
     * Saves the highscore.
     * @throws RecordStoreException if an error occurs saving to rms.
     * @throws IOException if an error occurs saving to rms.
     */
    public void save() throws RecordStoreException, IOException {
    	DataOutputStream dataOutput = null;
    	recordStore = RecordStore.openRecordStore("CoastalForceScores", true);
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        dataOutput = new DataOutputStream(bos);
        dataOutput.writeInt(names.length);
        for(int i = 0; i < names.length; i++) {
        	dataOutput.writeUTF(names[i]);
        	dataOutput.writeInt(highScores[i]);
        }
        dataOutput.flush();
        final byte[] data = bos.toByteArray();
        // A new store's first record gets id 1, which is the id load() reads and setRecord
        // overwrites.
        if(recordStore.getNumRecords() == 0) {
        	recordStore.addRecord(data, 0, data.length);
        } else {
        	recordStore.setRecord(1, data, 0, data.length);
        }
        close();
    }	

	/**
	 * @return the highScores
	 */
	public int[] getHighScores() {
		return highScores;
	}

	/**
	 * @return the names
	 */
	public String[] getNames() {
		return names;
	}

	/**
	 * Clears scores from storage and from memory
	 */
	public static void clear() {
		try {
			Scores scores = null;
			try {
				// Getting the instance may load and close the store first. The store must be
				// closed before deleteRecordStore, and any failure here leaves the in-memory list
				// unchanged.
				scores = Scores.getScores();
				scores.close();
				scores.setHighScores(new int[0]);
				scores.setNames(new String[0]);
			} catch (IOException e1) {
				// ignored
			} 
			RecordStore.deleteRecordStore("CoastalForceScores");
		} catch (RecordStoreException e) {
			// ignored
		}
	}

	/**
	 * @param highScores the highScores to set
	 */
	public void setHighScores(final int[] highScores) {
		this.highScores = highScores;
	}

	/**
	 * @param names the names to set
	 */
	public void setNames(final String[] names) {
		this.names = names;
	}
	
	public boolean isEmpty() {
		return getNames().length == 0;
	}
	
	/**
	 * Keeps the list in descending order, at most 5 entries. The current score goes before the
	 * first entry it strictly beats, so ties rank below older entries. For example, [50, 30, 20]
	 * with 40 becomes [50, 40, 30, 20].
	 */
	public void insertScore(String playerName) throws IOException, RecordStoreException {
		final String[] newNames;
		final int[] newScores;	
		if(!this.isEmpty()) {
			// When the list is full it keeps its length, so the lowest entry drops off once a new
			// score is placed above it.
			if(this.getNames().length == 5) {
				newNames = new String[5];
				newScores = new int[5];
			} else {
				newNames = new String[this.getNames().length + 1];
				newScores = new int[this.getHighScores().length + 1];
			}
			boolean isNew = false;
			for(int i = 0; i < newNames.length; i++) {
				if(!isNew) {
					// The score beat no entry and the list has room, so it is appended last.
					if(i == this.getNames().length) {
						newNames[i] = playerName;
						newScores[i] = this.getScore();	
						break;
					}
					if(getScore() > getHighScores()[i]) {
						newNames[i] = playerName;
						newScores[i] = this.getScore();	
						isNew = true;
					} else {
						newNames[i] = this.getNames()[i];
						newScores[i] = this.getHighScores()[i];
					}
				} else {
					// Once the new score is placed, each older entry shifts down one slot.
					newNames[i] = this.getNames()[i - 1];
					newScores[i] = this.getHighScores()[i - 1];
				}
			}
		} else {
			newNames = new String[1];
			newNames[0] = playerName;
			newScores = new int[1];
			newScores[0] = this.getScore();
		}
		this.setNames(newNames);
		this.setHighScores(newScores);
		// The new list is written to storage at once, so this can throw storage errors.
		this.save();
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * Called once per finished wave. Only the third wave ends a level, and it returns true only
	 * when the player's rank goes up.
	 */
	public boolean increaseLevel(int allowedRank) {
		if(wave == WAVES_PER_LEVEL) {
			try {
				Media.getMedia().play(0, true);
			} catch (IOException e) {
				// ignored
			}
			wave = 1;
			level = level + 1;
			if(isBulletsEgg()) {
				setBullets(999);
			} else {
				// At level 2 this gives (2 + 1) * 3 + 2 = 11 bullets.
				setBullets(((getLevel() + 1) * WAVES_PER_LEVEL) + 2);
			}
			// Only an exact match of ships sunk to allowedRank counts toward a streak. Any other
			// count resets the streak.
			if(allowedRank == levelSunk ) {
				clearLevelCount++;
			} else {
				clearLevelCount = 0;
			}
			levelSunk = 0;
			// Two matching levels in a row raise the rank and add 50 times the new rank, so the
			// first promotion gives 50 and the second gives 100.
			if(clearLevelCount == 2) {
				rank = rank + 1;
				score = score + (50 * rank);
				clearLevelCount = 0;
				return true;
			}
		} else {
			wave = wave + 1;
		}
		return false;
	}
	
	public int getLevelSunk() {
		return levelSunk;
	}
	
	public int getRank() {
		return rank;
	}

	public int getTotalSunk() {
		return totalSunk;
	}

	public void shipSunk() {
		totalSunk = totalSunk + 1;
		levelSunk = levelSunk + 1;
	}

	/**
	 * @return the bullets
	 */
	public int getBullets() {
		return bullets;
	}

	/**
	 * @param bullets the bullets to set
	 */
	public void setBullets(int bullets) {
		this.bullets = bullets;
	}
	
	/**
	 * The count never drops below zero. Returns true once the bullets left are at or below level +
	 * 1, for example 2 or fewer at level 1.
	 */
	public boolean fire() {
		if(getBullets() > 0) {
			setBullets(getBullets() - 1);
		}
		return getBullets() <= (level + 1) * WAVES_PER_LEVEL / 3;
	}

	/**
	 * @return the bulletsEgg
	 */
	public boolean isBulletsEgg() {
		return bulletsEgg;
	}

	/**
	 * @param bulletsEgg the bulletsEgg to set
	 */
	public void setBulletsEgg(boolean bulletsEgg) {
		this.bulletsEgg = bulletsEgg;
		// Turning the flag on refills the bullets at once. Turning it off leaves the current count
		// as it is.
		if(this.bulletsEgg) {
			setBullets(999);
		}
	}

}
