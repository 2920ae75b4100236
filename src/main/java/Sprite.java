import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents any game's object that is displayed on the screen.
 */
public class Sprite {

	private Image[] images;

	private Fleet fleet;
	
	private int x;

	private int y;
	
	private int height;

	private int width;
	
	private int index;

	private int color;

	private int xStep;

	private int yStep;

	private String name;
	
	private int leftBoundary;

	private int rightBoundary;
	
	private int bottomBoundary;
	
    /**
     * The Constructor.
     *
     * @param name
     *            The sprite name.
     */
    public Sprite(String name) {
    	this.name = name;
    }

	/**
	 * The Constructor.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param color
	 * @param name
	 */
	public Sprite(int x, int y, int width, int height, int color, String name) {
		// As for image sprites, x is the horizontal centre.
		translate(x, y);
		this.width = width;
		this.height = height;
		this.color = color;
		this.name = name;
	}
	

	/**
     * The Constructor.
     *
     * @param x
     * @param y
     * @param images
     *            The images to be drawn by this sprite
     * @param name
     */
    public Sprite(int x, int y, Image[] images, String name) {
        this(x, y, images, null, name);
    }

    /**
     * The Constructor.
     *
     * @param x
     * @param y
     * @param images
     *            The images to be drawn by this sprite
     * @param fleet
     *            The fleet the sprite is removed from after its last frame, or null to loop
     * @param name
     */
    public Sprite(int x, int y, Image[] images, Fleet fleet, String name) {
    	this.images = images;
    	index = 0;
    	translate(x, y);
        // The images array must be non-null and non-empty. The sprite's size is taken from the
        // first frame.
        width = this.images[0].getWidth();
        height = this.images[0].getHeight();
        this.fleet = fleet;
        this.name = name;
    }
    
	/**
	 * The Constructor.
	 * 
	 * @param x
	 * @param y
	 * @param xStep
	 * @param yStep
	 * @param images
	 * @param name
	 */
	public Sprite(int x, int y, int xStep, int yStep, Image[] images, String name) {
		this.images = images;
		index = 0;
		translate(x, y);
		this.xStep = xStep;
		this.yStep = yStep;
		width = images[0].getWidth();
		height = images[0].getHeight();
		this.name = name;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @return The x co-ordinate of this position.
	 */
	public int getX() {
		return x;
	}

	/**
	 * Accessor method.
	 * 
	 * @param x
	 *            The x co-ordinate
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * Accessor method.
	 * 
	 * @return The y co-ordinate of this position.
	 */
	public int getY() {
		return y;
	}

	/**
	 * Accessor method.
	 * 
	 * @param y
	 *            The y co-ordinate
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Moves the position to the specified x and y values.
	 * 
	 * @param x
	 *            the x co-ordinate
	 * @param y
	 *            the y co-ordinate
	 */
	public void translate(int x, int y) {
		setX(x);
		setY(y);
	}
	
	/**
     * Moves the sprite.
     */
    public void move() {
    	translate(getX()+xStep, getY()+yStep);
    }

    /**
     * Accessor method
     *
     * @return The width of this sprite
     */
    public int getWidth() {
        return width;
    }

    /**
     * Accessor method
     *
     * @return The height of this sprite
     */
    public int getHeight() {
        return height;
    }

    /**
     * Accessor method
     *
     * @return The image displayed by this sprite
     */
    public Image getImage() {
        if(images == null) {
        	return null;
        } else {
        	return images[index];
        }
    }
    
    /**
     * Pushes the sprite to the next animation frame.
     */
    public void tick() {
        // On the last frame a sprite with no fleet loops back to frame 0. A sprite with a fleet
        // removes itself and stays on its last frame.
        if(index + 1 == images.length) {
        	if(fleet == null) {
        		index = 0;
        	} else {
        		fleet.removeElement(this);
        	}
        } else {
            index++;
        }
    }
    
	/**
	 * Paints the sprite on the screen.
	 *
	 * @param g The graphics context to paint to.
	 */
	public void paint(final Graphics g) {
		// x is the horizontal centre, so the clip spans from x - width / 2 to x + width / 2. The
		// clip is left set on g, so anything drawn after this is limited to the sprite's box.
		g.setClip(x - getWidth() / 2, y, getWidth(), getHeight());
		if(images == null) {
			g.setColor(0);
			g.fillArc(x - width / 2, y, width, height, 0, 360);
		} else {
			g.drawImage(images[index], x, y, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
     * Determines whether this sprite intersects the given sprite.
     *
     * @param sprite The sprite whose intersection status we are checking.
     * @return true if the two sprites intersect; false otherwise.
     */
    public boolean intersects(Sprite sprite) {
    	// The top left corner of the overlap, the larger of the left edges and of the tops, lies
    	// in both boxes exactly when the boxes meet, whether they cross or one lies inside the
    	// other. Any exception, such as a null sprite, gives false.
    	boolean intersects = false;
    	try {
	        Point overlap = new Point(Math.max(x - width / 2, sprite.x - sprite.width / 2), Math.max(y, sprite.y));
	        intersects = this.contains(overlap) && sprite.contains(overlap);
    	} catch(Exception e) {
    		// ignored
    	}
    	return intersects;
    }

    /**
     * Determines if this sprite contains the given point.
     *
     * @param point The point we are checking against.
     * @return true if the point lies between the sprite's boundaries; false
     *         otherwise.
     */
    public boolean contains(Point point) {
    	// Edges are inclusive. A sprite at x = 50 with width 10 covers x from 45 to 55.
    	return point.x >= x - width / 2 && point.x <= x + width / 2 && point.y >= y && point.y <= y + height;
    }
    
	/**
	 * @return the xStep
	 */
	public int getXStep() {
		return xStep;
	}

	/**
	 * @return the yStep
	 */
	public int getYStep() {
		return yStep;
	}

	/**
	 * @param step the xStep to set
	 */
	public void setXStep(int step) {
		xStep = step;
	}

	/**
	 * @param step the yStep to set
	 */
	public void setYStep(int step) {
		yStep = step;
	}

	public String toString() {
		return name;
	}

	/**
	 * Tells if this sprite has any images.
	 * @return true if this sprite has one or more images, false otherwise.
	 */
	public boolean hasImages() {
		return images != null;
	}
	
	/**
	 * Tells whether this sprite is standing still.
	 * @return true if this sprite is standing still.
	 */
	public boolean standsStill() {
		return xStep == 0 && yStep == 0;
	}

	/**
	 * Sets the sprite images.
	 * @param images The images to set.
	 */
	public void setImages(Image[] images) {
		// The frame index is not reset, so the new array needs more entries than the current
		// index. Swapped image sets should have the same length.
		this.images = images;
	}

	/**
	 * Returns the sprite name.
	 * @return the sprite name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the leftBoundary
	 */
	public int getLeftBoundary() {
		return leftBoundary;
	}

	/**
	 * @return the rightBoundary
	 */
	public int getRightBoundary() {
		return rightBoundary;
	}

	/**
	 * @param leftBoundary the leftBoundary to set
	 */
	public void setLeftBoundary(int leftBoundary) {
		this.leftBoundary = leftBoundary;
	}

	/**
	 * @param rightBoundary the rightBoundary to set
	 */
	public void setRightBoundary(int rightBoundary) {
		this.rightBoundary = rightBoundary;
	}

	/**
	 * @return the bottomBoundary
	 */
	public int getBottomBoundary() {
		return bottomBoundary;
	}

	/**
	 * @param bottomBoundary the bottomBoundary to set
	 */
	public void setBottomBoundary(int bottomBoundary) {
		this.bottomBoundary = bottomBoundary;
	}
	
	/**
	 * After this, standsStill() returns true until a step is set again.
	 */
	public void stop() {
		setXStep(0);
		setYStep(0);		
	}

    /**
     * The inner Point class that defines a point on the screen.
     */
    private class Point {
        public int x;

        public int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

    }

}
