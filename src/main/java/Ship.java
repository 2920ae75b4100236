import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The coast guard ship.
 */
public class Ship extends Sprite {

	private Image[] forwardImage;

	private Image[] seImage;

	private Image[] swImage;

	private Image[] eImage;

	private Image[] wImage;

	private Sprite target;

	private int directionCount;

	/**
	 * The constructor.
	 * @param x
	 * @param y
	 * @param forwardImage
	 * @param seImage
	 * @param swImage
	 * @param eImage
	 * @param wImage
	 * @param name
	 */
	public Ship(int x, int y, Image[] forwardImage, Image[] seImage,
			Image[] swImage, Image[] eImage, Image[] wImage, String name) {
		super(x, y, forwardImage, name);
		this.forwardImage = forwardImage;
		this.seImage = seImage;
		this.swImage = swImage;
		this.eImage = eImage;
		this.wImage = wImage;
		directionCount = 5;
	}
	
	/* (non-Javadoc)
	 * @see Sprite#paint(javax.microedition.lcdui.Graphics)
	 */
	public void paint(final Graphics g) {
		// The image set follows the current steps. Any vertical step chooses the diagonal images
		// and a purely sideways step chooses the side images.
		if (super.getYStep() != 0) {
			if (super.getXStep() < 0) {
				super.setImages(swImage);
			}
			if (super.getXStep() > 0) {
				super.setImages(seImage);
			}
		} else {
			if (super.getXStep() < 0) {
				super.setImages(wImage);
			}
			if (super.getXStep() > 0) {
				super.setImages(eImage);
			}
		}
		// With no sideways step the forward images are used, whatever the vertical step is.
		if (super.getXStep() == 0) {
			super.setImages(forwardImage);
		}
		super.paint(g);
	}	

	/**
	 * Gets the current target.
	 * @param fleet
	 * @return The current target.
	 */
	public Sprite getTarget(Fleet fleet) {
		// A target that has left the fleet is dropped, so callers get null and can pick a new one.
		if (fleet.indexOf(target) == -1) {
			target = null;
		}
		return target;
	}

	/**
	 * Sets the current target to a random pirate in the fleet passed as parameter.
	 * @param fleet The fleet of pirates to choose the target from.
	 */
	public void setTarget(Fleet fleet) {
		// get the enemy fleet as a vector wo/ holes
		final Vector vector = new Vector();
		for (final Enumeration e = fleet.elements(); e.hasMoreElements();) {
			final Object o = e.nextElement();
			if (o != null) {
				vector.addElement(o);
			}
		}
		target = (Sprite) vector.elementAt(Engine.throwDice(0, vector.size()));
	}

	/**
	 * Randomly chooses the direction of movement.
	 */
	public void chooseDirection() {
		// The direction is chosen again only on every sixth call. The constructor starts the count
		// at 5, so the first call chooses at once.
		if (directionCount < 5) {
			directionCount++;
		} else {
			directionCount = 0;
			// A roll of 0 turns left and any other result turns right.
			if (Engine.throwDice(0, 2) == 0) {
				super.setXStep(-1);
			} else {
				super.setXStep(1);
			}
		}
	}

}
