/*
 * Provides shared scaffolding for a MIDlet: startApp creates the display and the Exit, OK, About
 * and Help commands, the Help and About forms are built on first request and cached, and
 * commandAction routes the Help, About and Exit soft keys. Subclasses must call startApp here
 * before any form is requested, because both forms attach okCommand. destroyApp drops every
 * reference, including the static current screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * @see DateToDate
 */
public abstract class BaseMIDlet extends MIDlet implements CommandListener {

  
	protected Display display;
	/**
	 * Static, so classes outside this hierarchy, such as ResultCanvas, can record the screen to
	 * restore on resume.
	 */
	protected static Displayable current;
	
	protected Form helpForm;
	protected Form aboutForm;

	protected Command exitCommand;
	protected Command helpCommand;
	protected Command aboutCommand;
	protected Command okCommand;

	
	/**
	 * Built at construction from application properties; an absent property appears as the text
	 * null in the concatenation.
	 */
	final String version = "version " + getAppProperty("MIDlet-Version");
	final String appName = getAppProperty("MIDlet-Name");
	final String aboutText =
		appName
			+ "\nversion "
			+ getAppProperty("MIDlet-Version")
			+ "\nCopyright 2002 Acme Mobile Software.\nAll rights reserved."
			+ "\nDeveloped by "
			+ getAppProperty("MIDlet-Vendor")
			+ "\n"
			+ getAppProperty("MIDlet-Info-URL")
			+ "\nSoftware is provided \"AS IS\" without warranty of any kind. In no event, shall we be liable for any claim, damages or other liability.";

	
	
	/**
	 * Methods invoked when a soft key is pressed (only if it's set as a CommandListener to this Form).
	 */
	public void commandAction(Command commandEvent, Displayable displayable) {

		// Matches by identity, so only the exact Command objects made in startApp trigger a
		// branch; any other command has no effect here.
		if (commandEvent == helpCommand) {
			display.setCurrent(getHelpForm());
		} else if (commandEvent == aboutCommand) {
			display.setCurrent(getAboutForm());
		} else if (commandEvent == exitCommand) {
			exit();
		}
	}

	// ----- general methods
	
	
	/**
	 * Terminates the MIDlet. 
	 */
	public void exit() {
		// References are released first, then the platform is told the MIDlet has ended.
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Initializes default values.
	 * Must be called from subclass's startApp().
	 */
	protected void startApp() {

		display = Display.getDisplay(this);

		exitCommand = new Command("Exit", Command.SCREEN, 1);
		okCommand = new Command("OK", Command.SCREEN, 1);
		// Priority 3 ranks About and Help after Exit and OK at priority 1, since lower numbers
		// rank higher.
		aboutCommand = new Command("About", Command.SCREEN, 3);
		helpCommand = new Command("Help", Command.SCREEN, 3);
	}

	/**
	 * Destroy initialized variable to help gc.
	 */
	protected void destroyApp(boolean unconditional) {
	
		current = null;
		display = null;
		exitCommand = null;
		helpCommand = null;
		aboutCommand = null;
		okCommand = null;
		helpForm = null;
		aboutForm = null;
		
	}

	/**
	 * Override to provide appropriate help.
	 */
	String getHelpText() {
	
		return "";
	}

	
	Form getAboutForm() {
		// Created once and kept until destroyApp clears it; okCommand must already exist, so
		// startApp has to run first.
		if (aboutForm == null) {
			aboutForm = new Form("About");
			aboutForm.append(aboutText);
			aboutForm.addCommand(okCommand);
			aboutForm.setCommandListener(this);
		}
		return aboutForm;
	}

	Form getHelpForm() {
		if (helpForm == null) {
			helpForm = new Form("Help");
			helpForm.append(getHelpText());
			helpForm.addCommand(okCommand);
			helpForm.setCommandListener(this);
		}
		return helpForm;
	}
	
}
