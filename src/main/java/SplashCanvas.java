import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A splash screen canvas. Use it to draw a splash screen. The screen
 * dismisses after 3.5 seconds automatically or when the user presses a key.
 */
public class SplashCanvas extends FullCanvas {

    /**
     * Each splash screen owns its timer. After dismiss() cancels it, the timer cannot be scheduled
     * again.
     */
    private Timer timer = new Timer();

    /** The image to draw. */
    private Image image;

    /** The width of the canvas. */
    private int width;

    /** The height of the canvas. */
    private int height;

    /** The display. */
    private Display display;

    /** The next displayable to show. */
    private Displayable next;
    
    private int xCenter;
    
    private int yCenter;
    
    private int imageTop;
    
    private int imageBottom;
    
    private Font bigFont;
    
    private Font smallFont;
    
    /** The product name. */
    private String productName;
    
    /** The product version. */
    private String productVer;
    
    /**
     * The product name and version are drawn only while this is true.
     */
    private boolean text = false;

    /**
     * Creates a new splash screen with title, icon and version
     * @param display the display to set current
     * @param next The Displayable to display after it
     * @param image The image to show
     * @param productName the product name
     * @param productVer the product version
     */
    public SplashCanvas(Display display, Displayable next, Image image, String productName, String productVer) {
    	this.productName = productName;
    	this.productVer = productVer;

        // Save the display
        this.display = display;

        // Save the next displayable
        this.next = next;

        // Save the splash-screen image
        this.image = image;

        // Get our dimensions
        this.width = getWidth();
        // The canvas size is read once, in the constructor, and used for the background fill.
        this.height = getHeight();

        // Set up commonly needed objects:
        bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // Only this constructor creates the fonts. The other one leaves them null, which paint can
        // only reach when text is set.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM); 
        xCenter = getWidth() / 2;
        yCenter = getHeight() / 2;
        // This is where the top of the image would sit if it were centred vertically. The name and
        // version text are placed 25 and 50 pixels below it.
        imageTop = yCenter - (image.getHeight() / 2);
        imageBottom = yCenter + (image.getHeight() / 2);

        // Set this canvas as current
        display.setCurrent(this);
    }

    /**
     * Creates a new splash screen
     *
     * @param display The display
     * @param next The Displayable to display after it
     * @param image The image to show
     */
    public SplashCanvas(Display display, Displayable next, Image image) {
    	
        // Save the display
        this.display = display;

        // Save the next displayable
        this.next = next;

        // Save the splash-screen image
        this.image = image;

        // Get our dimensions
        this.width = getWidth();
        this.height = getHeight();

        // Set up commonly needed objects:
        xCenter = this.getWidth() / 2;
        yCenter = this.getHeight() / 2;
        imageTop = yCenter - (image.getHeight() / 2);
        imageBottom = yCenter + (image.getHeight() / 2);

        // Set this canvas as current
        display.setCurrent(this);
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#showNotify()
     */
    protected void showNotify() {
        // Set the splash screen to automatically dismiss itself in 3.5 seconds.
        timer.schedule(new CountDown(this), 3500);
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected void keyPressed(int keyCode) {
        dismiss();
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
     */
    protected void pointerPressed(int x, int y) {
        dismiss();
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#paint()
     */
    protected void paint(Graphics g) {
        // The white fill covers any part of the screen that the image does not reach.
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        if(text) {
	        g.setColor(0);
	        g.setFont(bigFont);
	        g.drawString(productName, xCenter, imageTop + 25, Graphics.HCENTER | Graphics.TOP);
	        g.setColor(0);
	        g.setFont(smallFont);
	        g.drawString("ver " + productVer, xCenter, imageTop + 50, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Dismisses this splash screen.
     */
    private void dismiss() {
        // Cancelling first keeps a pending countdown from switching screens again after a key or
        // pointer dismissal.
        timer.cancel();
        display.setCurrent(next);
    }

    /**
     * Inner TimerTask inner class that dismisses the splash screen and
     * shows the next displayable.
     */
    private static class CountDown extends TimerTask   {
        private final SplashCanvas canvas;

        private CountDown(SplashCanvas canvas) {
            this.canvas = canvas;
        }

        public void run() {
            canvas.dismiss();
        }
    }
}
