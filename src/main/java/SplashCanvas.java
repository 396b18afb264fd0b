import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas {

	private Timer timer = new Timer();

	private Image splash;

	private int width;
	private int height;
	private int centerX;
	private int contentY;
	private int secondLineY;
	private int firstLineY;

	private Display display;

	private Displayable next;

	private String[] lines;

	private int visibleLineCount = 0;

	protected static int displayDelay = 3000; // delay in timer
	private Font boldFont;
	private Font plainFont;

	public SplashCanvas(Image splashImage, String[] lines, Display display, Displayable mainForm) {
		this.display = display;
		this.next = mainForm;
		this.splash = splashImage;
		this.lines = lines;
		
		// Cache values
		width = this.getWidth();
		height = this.getHeight();
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		int imageHeight = 0;
		try {
			// This also covers a null image, in which case imageHeight stays 0.
			imageHeight = splashImage.getHeight();
		} catch (Exception e) {
		}

		// Calculate the content height and the number of
		// text lines that will fit at the bottom.
		int contentHeight = imageHeight;
		// Counts how many lines fit, the first in bold and the rest plain. With height 80, image
		// 50 and fonts 15 high: 65 fits, so one line; 80 does not.
		if (lines.length > 0) {
			contentHeight += boldFont.getHeight();
			if (contentHeight < height) {
				visibleLineCount++;
				for (int i = 1; i < lines.length; i++) {
					contentHeight += plainFont.getHeight();
					if (contentHeight < height)
						visibleLineCount++;
					else
						break;
				}
			}
		}

		// Vertically center the content
		contentY = (height - contentHeight) / 2;

		// Now that we know contentY, we can calc other values
		firstLineY = contentY + boldFont.getHeight();
		secondLineY = firstLineY + imageHeight;
		centerX = width / 2;

		// The splash shows itself as soon as it is constructed.
		display.setCurrent(this);

	}

	/**
	* Schedule leaving the splash after the delay.
	*/
	protected void showNotify() {
		// The 3000 ms delay starts when the canvas is shown, not when it is built.
		timer.schedule(new TimerTask() {
			public void run() {
				finish();
			}
		}, displayDelay);
	}

	/**
	* Any key skips the splash.
	*/
	protected void keyPressed(int keyCode) {
		finish();
	}

	/**
	* Also pointer press skips splash.
	*/
	protected void pointerPressed(int x, int y) {
		finish();
	}

	protected void paint(Graphics g) {

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		g.setColor(0x000000);
		// The first line, in bold, ends above the image; the others follow it in plain.
		if (visibleLineCount > 0) {
			g.setFont(boldFont);
			g.drawString(lines[0], centerX, firstLineY, g.BOTTOM | g.HCENTER);
		}
		g.drawImage(splash, centerX, firstLineY, g.TOP | g.HCENTER);
		g.setFont(plainFont);
		for (int i = 1; i < visibleLineCount; i++) {
			g.drawString(lines[i], centerX, secondLineY + (i - 1) * plainFont.getHeight(), g.TOP | g.HCENTER);
		}

	}

	private void finish() {
		// Both a key or pointer press and the timer lead here. Cancelling stops a pending task
		// from switching again.
		timer.cancel();
		display.setCurrent(next);
	}

}
