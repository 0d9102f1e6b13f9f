/*
 * Keeps the step count of the running service. Each onStep from StepDetector adds one step and
 * tells the listeners the new count; setSteps and reloadSettings tell them the count as it is.
 */
package app.AlroRex.Exercise.AlroRexPedometer;

import java.util.ArrayList;

public class StepDisplayer implements StepListener {

	private int mCount = 0;
	private PedometerBasicSettings mSettings;
	private Utils mUtils;

	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	public StepDisplayer(PedometerBasicSettings settings, Utils utils) {
		mSettings = settings;
		mUtils = utils;
	}

	public void setSteps(int steps) {
		mCount = steps;
		notifyListener();
	}

	@Override
	public void onStep() {
		mCount++;
		notifyListener();
	}

	public void reloadSettings() {
		notifyListener();
	}

	public interface Listener {
		public void stepsChanged(int value);

		public void passValue();
	}

	public void addListener(Listener l) {
		mListeners.add(l);
	}

	private void notifyListener() {
		for (Listener listener : mListeners) {
			listener.stepsChanged(mCount);
		}
	}
}
