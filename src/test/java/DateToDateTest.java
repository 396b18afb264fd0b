import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.*;

/**
 * Each test starts DateToDate as MicroEmulator's display-less host does, with the suite's
 * attributes from the jar's manifest, and drives it with the emulated phone's keys.
 */
public class DateToDateTest {

	private static final long DAY = 24L * 3600000L;
	private static final long BOUND = 5000;
	private static final int SPLASH_DELAY = SplashCanvas.displayDelay;

	private DateToDate midlet;
	private DisplayAccess access;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "DateToDate", "--propertiesjad",
			new File("src/main/resources/META-INF/MANIFEST.MF").getAbsolutePath() });
		midlet = (DateToDate) MIDletBridge.getCurrentMIDlet();
		// The emulated keys go to the MIDlet of the thread that presses them.
		MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(midlet));
		// The display is made on the MIDlet's loading thread.
		waitUntil(() -> (access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess()) != null);
		waitFor(SplashCanvas.class);
	}

	@After
	public void stop() {
		SplashCanvas.displayDelay = SPLASH_DELAY;
	}

	/** Waits, with a bound, until the condition holds, and returns the screen then shown. */
	private Displayable waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + BOUND; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(5);
		}
		assertTrue(condition.getAsBoolean());
		return access.getCurrent();
	}

	private Displayable waitFor(Class type) throws InterruptedException {
		return waitUntil(() -> type.isInstance(access.getCurrent()));
	}

	private void waitFor(Displayable screen) throws InterruptedException {
		waitUntil(() -> access.getCurrent() == screen);
	}

	private Form waitFor(String title) throws InterruptedException {
		return (Form) waitUntil(() -> title.equals(access.getCurrent().getTitle()));
	}

	/**
	 * Waits until the emulator's event queue has handled all that came before, and what that
	 * queued in turn (a key's handler may queue a change of screen).
	 */
	private void settle() throws InterruptedException {
		for (int round = 0; round < 2; round++) {
			final CountDownLatch done = new CountDownLatch(1);
			access.getDisplay().callSerially(done::countDown);
			// A destroyed MIDlet's queue runs no more.
			for (long end = System.currentTimeMillis() + BOUND; !done.await(5, TimeUnit.MILLISECONDS) && midlet.display != null && System.currentTimeMillis() < end;) {
			}
		}
	}

	/**
	 * Presses and releases one of the emulated phone's buttons, as a click on it does, once the
	 * screen shown has its soft keys (an Alert becomes current before it gets them).
	 */
	private void press(ButtonName name) throws InterruptedException {
		settle();
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton button = (J2SEButton) e.nextElement();
			if (button.getFunctionalName() == name) {
				input.buttonPressed(button, '\0');
				input.buttonReleased(button, '\0');
			}
		}
		settle();
	}

	/** Skips the splash with a key. */
	private void mainForm() throws InterruptedException {
		press(ButtonName.KEY_NUM5);
		waitFor(midlet.mainForm);
	}

	/** Sets From and To on the main form and presses Calc (right soft key). */
	private void calc(Date from, Date to) throws InterruptedException {
		((DateField) midlet.mainForm.get(0)).setDate(from);
		((DateField) midlet.mainForm.get(1)).setDate(to);
		press(ButtonName.SOFT2);
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static String text(Form form) {
		return ((StringItem) form.get(0)).getText();
	}

	@Test
	public void startShowsLoadingThenSplashThenMainForm() throws Exception {
		Displayable loading = (Displayable) field(midlet, "loadingForm");
		assertTrue(loading instanceof LoadingForm);
		// MicroEmulator records its display in a screen when it shows it.
		Field shownOn = Displayable.class.getDeclaredField("currentDisplay");
		shownOn.setAccessible(true);
		assertNotNull(shownOn.get(loading));

		// The splash leaves by itself after displayDelay.
		waitFor(midlet.mainForm);
		assertEquals("DateToDate", midlet.mainForm.getTitle());
		Calendar today = Calendar.getInstance();
		Calendar set = Calendar.getInstance();
		for (int i = 0; i < 2; i++) {
			set.setTime(((DateField) midlet.mainForm.get(i)).getDate());
			assertEquals(today.get(Calendar.DAY_OF_YEAR), set.get(Calendar.DAY_OF_YEAR));
		}
		// Calc is on the right soft key (the calculation tests press it), the rest on the menu. The
		// other tests hand those on as the menu does: the emulator reads the menu's choice while
		// it may still be rebuilding the menu.
		press(ButtonName.SOFT1);
		List menu = (List) waitFor(List.class);
		String[] labels = { "Exit", "Help", "About" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], menu.getString(i));
		}
	}

	@Test
	public void splashShowsNameAndVersionAndLeavesOnKeyOrPointer() throws Exception {
		SplashCanvas splash = (SplashCanvas) access.getCurrent();
		Image screen = Image.createImage(splash.getWidth(), splash.getHeight());
		Graphics g = screen.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, splash.getWidth(), splash.getHeight());
		splash.paint(g);
		int width = splash.getWidth();
		int[] rgb = new int[width * splash.getHeight()];
		screen.getRGB(rgb, 0, width, 0, 0, width, splash.getHeight());
		int firstLineY = ((Integer) field(splash, "firstLineY")).intValue();
		int secondLineY = ((Integer) field(splash, "secondLineY")).intValue();
		int[][] ink = { { width, -1 }, { width, -1 } };
		for (int i = 0; i < rgb.length; i++) {
			assertNotEquals("left over from the screen before", 0xFF0000, rgb[i] & 0xFFFFFF);
			int y = i / width, line = y < firstLineY ? 0 : y >= secondLineY ? 1 : -1;
			if (line >= 0 && (rgb[i] & 0xFFFFFF) == 0) {
				ink[line][0] = Math.min(ink[line][0], i % width);
				ink[line][1] = Math.max(ink[line][1], i % width);
			}
		}
		// The name above the image and the version below it, both centred.
		for (int line = 0; line < 2; line++) {
			assertTrue(ink[line][1] > ink[line][0]);
			assertEquals(width / 2, (ink[line][0] + ink[line][1]) / 2, 2);
		}

		// A key or a pointer press leaves it; the timer would come too late for the wait.
		mainForm();
		SplashCanvas.displayDelay = 60000;
		for (int pointer = 0; pointer < 2; pointer++) {
			splash = new SplashCanvas(Image.createImage("/D2DSplash.png"), new String[] { "x" }, midlet.display, midlet.mainForm);
			waitFor(splash);
			if (pointer == 0) {
				press(ButtonName.KEY_NUM5);
			} else {
				access.pointerPressed(10, 10);
			}
			waitFor(midlet.mainForm);
		}
	}

	@Test
	public void calcShowsDistanceInWholeDaysWeeksMonthsYears() throws Exception {
		mainForm();
		Date from = new Date(1000L * DAY);
		Date to = new Date(1730L * DAY + DAY - 1);
		calc(from, to);
		ResultCanvas result = (ResultCanvas) waitFor(ResultCanvas.class);
		assertArrayEquals(new long[] { 730, 104, 23, 1 }, (long[]) field(result, "unitCounts"));
		result.paint(Image.createImage(result.getWidth(), result.getHeight()).getGraphics());

		// A To before From gives the same distance.
		press(ButtonName.SOFT1);
		waitFor(midlet.mainForm);
		calc(to, from);
		waitFor(result);
		assertArrayEquals(new long[] { 730, 104, 23, 1 }, (long[]) field(result, "unitCounts"));
	}

	@Test
	public void missingDateShowsAlertNamingIt() throws Exception {
		mainForm();
		String[] names = { "From", "To" };
		for (int missing = 0; missing < 2; missing++) {
			calc(missing == 0 ? null : new Date(), missing == 1 ? null : new Date());
			assertEquals("You need to choose \"" + names[missing] + "\" date!", ((Alert) waitFor(Alert.class)).getString());
			press(ButtonName.SOFT2);
			waitFor(midlet.mainForm);
		}
	}

	@Test
	public void softKeysLeaveResultOtherKeysDoNot() throws Exception {
		mainForm();
		calc(new Date(), new Date());
		Displayable result = waitFor(ResultCanvas.class);
		press(ButtonName.KEY_NUM5);
		assertSame(result, access.getCurrent());
		press(ButtonName.SOFT1);
		waitFor(midlet.mainForm);
		press(ButtonName.SOFT2);
		waitFor(result);
		press(ButtonName.SOFT2);
		waitFor(midlet.mainForm);
	}

	@Test
	public void helpShowsHelpTextAndOkReturns() throws Exception {
		mainForm();
		access.commandAction(midlet.helpCommand, midlet.mainForm);
		assertEquals(midlet.getHelpText(), text(waitFor("Help")));
		press(ButtonName.SOFT2);
		waitFor(midlet.mainForm);
	}

	@Test
	public void aboutShowsSuiteAttributesAndOkReturns() throws Exception {
		mainForm();
		access.commandAction(midlet.aboutCommand, midlet.mainForm);
		String about = text(waitFor("About"));
		assertTrue(about, about.startsWith("DateToDate\nversion 1.0\nCopyright 2002 Acme Mobile Software.\nAll rights reserved."
			+ "\nDeveloped by Acme Mobile Software\nhttp://www.example.com/datetodate\n"));
		press(ButtonName.SOFT2);
		waitFor(midlet.mainForm);
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		mainForm();
		access.commandAction(midlet.exitCommand, midlet.mainForm);
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertNull(midlet.display);
	}

	@Test
	public void resumeShowsTheScreenPausedOn() throws Exception {
		mainForm();
		calc(new Date(), new Date());
		Displayable result = waitFor(ResultCanvas.class);
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		// While paused, the phone shows something else.
		Form other = new Form("Call");
		access.setCurrent(other);
		waitFor(other);
		MIDletBridge.getMIDletAccess(midlet).startApp();
		waitFor(result);
	}
}
