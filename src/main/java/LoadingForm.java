import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * A <code>LoadingForm</code> shows a label and a progress bar
 * animated on a separate thread until loading is finished. Then the
 * gauge is filled completely.
 */
public class LoadingForm extends Form {
	/**
	* Display value of the progress
	*/
	private Gauge progressGauge;

	/**
	 * Display associated with this form.
	 */
	private Display display;

	/** 
	* Holds the displayable that will be displayed when the loading ends.
	 */
	private Displayable nextDisplayable;

	/**
	 * A thread that keeps track of the gauge
	 */
	private GaugeThread gaugeThread;



	/**
	* Create <code>LoadingForm</code> object.
	* @param delayMillis number of milliseconds for update speed
	* @param maxValue maximum number of steps in gauge bar
	*/
	public LoadingForm(final int delayMillis, final int maxValue) {

		super("Loading...");
		this.progressGauge = new Gauge("Please wait...", false, maxValue, 0);
		append(progressGauge);
// The thread starts in its own constructor, so the gauge animates as soon as the form exists.
gaugeThread = new GaugeThread(delayMillis);
	}

	/**
	 * Switch from this form to the next displayable
	 */
	private void switchToNext() {

		// Without both display and nextDisplayable, the current screen is left unchanged.
		if (display != null && nextDisplayable != null)
			display.setCurrent(nextDisplayable);
	}

	/**
	 * Complete gauge progress.
	 */
	public void finishLoading() {

		progressGauge.setValue(progressGauge.getMaxValue());
		gaugeThread.stopRunning();
	}

	private class GaugeThread extends Thread {

			private boolean running = true;
			private int delay;

			GaugeThread(int delayMillis) {
				delay = delayMillis;
				start();
			}

			/**
			 * Update displaying gauge value
			 * every <i>delay</i> millisecond.
			 */
			public void run() {

				try {
					for (;running;) {
						// Wraps back to 0 at the maximum. With maxValue 10 the gauge cycles 0
						// through 9.
						progressGauge.setValue((progressGauge.getValue() + 1) % progressGauge.getMaxValue());
						sleep(delay);
					}
				} catch (InterruptedException e) {
					// interrupted
				}

				// animation finished, switch to the next screen
				switchToNext();
			}

			/**
			 * Ends the gauge progress animation
			 * without interrupting the thread.
			 */
			public void stopRunning() {
				// The loop ends only after the current sleep, up to delay ms later.
				running = false;
			}

	}
}
