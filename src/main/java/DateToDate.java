/*
 * Lets the user pick two dates and shows their difference on a result canvas, building the screens
 * on a background thread at first start. That thread runs the base initialization, shows a loading
 * gauge, and builds the main form, the alert and the result canvas. It then hands the screen to a
 * splash that later shows the main form. commandAction checks both dates before computing, and the
 * static current field records which screen to restore on resume.
 */
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/**
 * This midlet calculates distance between two dates in days, weeks, months, years.
 */
public class DateToDate extends BaseMIDlet {

	/**
	 * Contains label showing until some pieces of code are still initialize in background thread.
	 */
	private LoadingForm loadingForm;

	// main interface
	Form mainForm;

	private ResultCanvas resultCanvas;

	private DateField fromField;
	private DateField toField;
	private Image splashImage;
	private Command calcCommand;
	private Alert alert;

	
	// help text shown by BaseMIDlet
	String getHelpText() {

		return "Using this application you can calculate the difference between two dates. \n"
			+ "Enter the two dates and press 'Calc'. On the result screen press any soft key to return to the main screen.";
	}

	
	/**
	 * Methods invoked when a soft key is pressed.
	 */
	public void commandAction(Command commandEvent, Displayable displayable) {

		
		if (commandEvent == okCommand) { // from help and about screen
			current = mainForm;
			display.setCurrent(current);
		} else if (commandEvent == calcCommand) {

			try {
				// The message is set before each check so the alert shown by the catch names
				// whichever date is missing; an exception from computeDifference leaves the To
				// message in place.
				alert.setString("You need to choose \"From\" date!");
				if (fromField.getDate() == null) {
					throw new IllegalArgumentException();
				}

				alert.setString("You need to choose \"To\" date!");
				if (toField.getDate() == null) {
					throw new IllegalArgumentException();
				}

				resultCanvas.computeDifference(fromField.getDate(), toField.getDate());
				current = resultCanvas;
				display.setCurrent(current);
			} catch (Exception e) {
				// After the alert is dismissed, the display returns to current, the screen active
				// before Calc.
				display.setCurrent(alert, current);
			}

		} 
		
		// follow base class semantic
		
		super.commandAction(commandEvent, displayable); 
		
	}

	
	/**
	 * Part of MIDlet initialization when resources are load in the background.
	 */
	protected void initForms() {
		
		new Thread() {
			public void run() {
				
				// The qualified super call runs the base startApp to set display and commands; an
				// unqualified call would reach this class's override and start another thread.
				DateToDate.super.startApp();
				
				loadingForm = new LoadingForm(600, 10);
				display.setCurrent(loadingForm);

				calcCommand = new Command("Calc", Command.SCREEN, 1);

				mainForm = new Form(appName);
				fromField = new DateField("From", DateField.DATE);
				fromField.setDate(new Date(System.currentTimeMillis()));
				toField = new DateField("To", DateField.DATE);
				toField.setDate(new Date(System.currentTimeMillis()));

				mainForm.append(fromField);
				mainForm.append(toField);
				mainForm.addCommand(calcCommand);
				mainForm.addCommand(exitCommand);
				mainForm.addCommand(helpCommand);
				mainForm.addCommand(aboutCommand);
				mainForm.setCommandListener(DateToDate.this);

				alert = new Alert("DateToDate", "You need to choose \"To\" date!", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);

				resultCanvas = new ResultCanvas(display, mainForm, DateToDate.this);
				
				String resName="/D2DSplash.png";
				try {
					splashImage = Image.createImage(resName);
				} catch (IOException e) {
					System.err.println("Cannot found splash image " + resName);
				}
				
				// The constructor makes the splash current itself; its timer or a key press later
				// switches to mainForm.
				new SplashCanvas(splashImage, new String[]{appName, version}, display, mainForm);

				current = mainForm;
				loadingForm.finishLoading();
			}
		}.start();

	}

	/**
	 * Initialize application.
	 */
	public void startApp() {
		// A null display marks a first start or a start after destroyApp, so the UI is built
		// again; otherwise it is a resume and the saved screen comes back.
		if (display == null) {
			initForms();
		} else {
			display.setCurrent(current);
		}
	}


	/**
	 * Store current UI.
	 */
	public void pauseApp() {
		// Records the screen on display, such as the result canvas, unless current already names
		// the main form.
		if (current != mainForm) {
			current = display.getCurrent();
		}
	}

	/**
	* Destroy all forms to help gc.
	*/ 
	public void destroyApp(boolean unconditional) {
		super.destroyApp(unconditional);
		fromField = null;
		toField = null;
		calcCommand = null;
		splashImage = null;
		loadingForm = null;
		resultCanvas = null;
		mainForm = null;
		
	}

}
