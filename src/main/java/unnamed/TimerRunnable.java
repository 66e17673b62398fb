/*
 * Each run calls updateTimerView on the held RecordPopup, on whatever thread executes this
 * Runnable.
 */
package unnamed;

import com.taobao.hupan.media.RecordPopup;

/**
 * One tick of RecordPopup's recording timer.
 */
public class TimerRunnable implements Runnable {
	final RecordPopup popup;

	public TimerRunnable(RecordPopup popup) {
		this.popup = popup;
	}

	@Override
	public void run() {
		popup.updateTimerView();
	}
}
