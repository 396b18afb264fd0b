/*
 * A full-screen canvas turns the millisecond gap between two dates into whole days, weeks, months
 * and years, paints the result, and returns to the owner's main form on a soft key.
 * computeDifference must run before paint for the counts to be current. It stores the sign of the
 * gap separately and works with the absolute value.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResultCanvas extends FullCanvas {
	protected int width, height, centerX, quarterWidth, labelY;
	private Display display;
	private Font smallFont, mediumFont, largeFont;
	private long unitCounts[] = new long[4];
	private final String unitNames[] = { " Day", " week", " month", " year" };

	private boolean negative;

	private Image img;

	private final String pluralSuffix = "s";
	private final String noSuffix = "";

	private DateToDate owner;

	protected ResultCanvas(Display display, Displayable caller, DateToDate owner) {
		this.display = display;

		this.owner = owner;

		height = getHeight();
		width = getWidth();
		centerX = width >> 1;

		try {
			img = Image.createImage("/back.png");
		} catch (IOException e) {}

		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

		
		quarterWidth = width >> 2;
		labelY = (height >> 2) - largeFont.getHeight();

	}

	public void computeDifference(Date firstDate, Date secondDate) {
		long distance = secondDate.getTime() - firstDate.getTime();
		if (negative = distance < 0) {
			distance = -distance;
		}

		// Days are the absolute gap divided by 86,400,000 ms; months and years divide days by
		// 30.436875 and 365.2425 using scaled integers. Example: 100 days gives 14 weeks, 3 months
		// and 0 years.
		unitCounts[0] = distance / (24L * 3600000L);
		unitCounts[1] = unitCounts[0] / 7;
		unitCounts[2] = unitCounts[0] * 1000000L / 30436875L;
		unitCounts[3] = unitCounts[0] * 10000L / 3652425L;
	}

	public void paint(Graphics g) {
		// Clear the background
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);
		g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);

		String str;
		g.setFont(largeFont);

		g.setColor(0xF7DF57);

		g.drawString("Back", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
		int y = 7;

		// With k fixed at 1, only index 0, the day count, is drawn. It is drawn even when zero,
		// and only counts above 1 take the plural suffix, so 0 and 1 both read Day.
		for (int i = 0, k = 1; i < k; i++) {
			if (unitCounts[i] != 0 || i == 0) {
				str = String.valueOf(unitCounts[i]);
				g.drawString(str, 4, y, Graphics.TOP | Graphics.LEFT);
				str = new StringBuffer().append(str).append(" ").toString();
				g.drawString(
					new StringBuffer().append(unitNames[i]).append(unitCounts[i] > 1 ? pluralSuffix : noSuffix).toString(),
					4 + largeFont.stringWidth(str),
					y,
					Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	protected void keyPressed(int key) {
		if (key == -6 || key == -7) { // left or right soft key
			// Writes the shared static current so a later resume in startApp restores the main
			// form.
			DateToDate.current = owner.mainForm;
			display.setCurrent(DateToDate.current);
		}
	}
}
