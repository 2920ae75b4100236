/*
 * Holds the game's four sound effects in one lazily created instance, which getAudio returns. init
 * must run first: it reads each WAV resource into a buffer, builds a Sound from it and advances
 * the optional gauge after each load. play calls stopAll before starting a clip, so at most one of
 * these sounds plays at a time. Every method swallows exceptions, so a call before init does
 * nothing.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Gauge;

/**
 * Audio singleton which represents the audio system.
 */
public class Audio {
	private Sound levelUp;
	private Sound playerDown;
	private Sound shipDown;
	private Sound playerShot;
	private static Audio instance;

	private Audio() {
		System.out.println("audio constructor");
	}

	public static Audio getAudio() {
		try {
			if (instance == null)
				instance = new Audio();
			return instance;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Load the sounds used during the game.
	 * 
	 * @param gauge
	 *            gauge advanced after each loaded sound, may be null
	 * 
	 * @throws IOException
	 */
	public void init(Gauge gauge) throws IOException {
		try {
			System.out.println("starting load sounds");
			InputStream mediaStream;
			byte[] media = null;
			// Each buffer is 20000 bytes and read is called once, so a clip holds at most what
			// that one call returns.
			int len = 20000;
			mediaStream = getClass().getResourceAsStream("/0.wav");
			media = new byte[len];
			mediaStream.read(media);
			mediaStream.close();
			levelUp = new Sound(media, Sound.FORMAT_WAV);
			levelUp.init(media, Sound.FORMAT_WAV);
			// The gauge advances once per sound, so a full load adds four steps.
			incrementGauge(gauge);
			System.out.println("levelUp loaded");
			mediaStream = getClass().getResourceAsStream("/1.wav");
			media = new byte[len];
			mediaStream.read(media);
			mediaStream.close();
			playerDown = new Sound(media, Sound.FORMAT_WAV);
			playerDown.init(media, Sound.FORMAT_WAV);
			incrementGauge(gauge);
			System.out.println("playerDown loaded");
			mediaStream = getClass().getResourceAsStream("/2.wav");
			media = new byte[len];
			mediaStream.read(media);
			mediaStream.close();
			shipDown = new Sound(media, Sound.FORMAT_WAV);
			shipDown.init(media, Sound.FORMAT_WAV);
			incrementGauge(gauge);
			System.out.println("shipDown loaded");
			mediaStream = getClass().getResourceAsStream("/3.wav");
			media = new byte[len];
			mediaStream.read(media);
			mediaStream.close();
			playerShot = new Sound(media, Sound.FORMAT_WAV);
			playerShot.init(media, Sound.FORMAT_WAV);
			incrementGauge(gauge);
			System.out.println("playerShot loaded");
		} catch (Exception e) {
		}
	}

	/**
	 * Plays a sound identified by the specified index.
	 * 
	 * @param index
	 *            0 level up, 1 player down, 2 ship down, 3 player shot
	 */
	public void play(int index) {
		try {
			// An index outside 0 to 3 matches no case, so the call only silences whatever was
			// playing.
			stopAll();
			switch (index) {
				case 0:
					// The argument 1 plays the clip once.
					levelUp.play(1);
					break;
				case 1:
					playerDown.play(1);
					break;
				case 2:
					shipDown.play(1);
					break;
				case 3:
					playerShot.play(1);
					break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops all the sounds which are currently playing
	 */
	public void stopAll() {
		try {
			// A sound is stopped only when its state reports it as playing.
			if (levelUp.getState() == Sound.SOUND_PLAYING)
				levelUp.stop();
			if (playerDown.getState() == Sound.SOUND_PLAYING)
				playerDown.stop();
			if (shipDown.getState() == Sound.SOUND_PLAYING)
				shipDown.stop();
			if (playerShot.getState() == Sound.SOUND_PLAYING)
				playerShot.stop();
		} catch (Exception e) {
		}
	}

	public void incrementGauge(Gauge gauge) {
		try {
			// A null gauge still triggers the collection but skips the update; a gauge at 2 moves
			// to 3.
			System.gc();
			if (gauge != null) {
				int counter = gauge.getValue();
				counter++;
				gauge.setValue(counter);
			}
		} catch (Exception e) {
		}
	}
}
