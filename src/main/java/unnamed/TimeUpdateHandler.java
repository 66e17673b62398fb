/*
 * Android Handler that passes messages whose what is 1 to the RecordActivity's updateTimerView, on
 * the thread of the Looper this Handler was created on; it ignores every other message code.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.taobao.hupan.activity.RecordActivity;

/**
 * Message 1 refreshes RecordActivity's timer display once a second.
 */
public class TimeUpdateHandler extends Handler {
	final RecordActivity activity;

	public TimeUpdateHandler(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.updateTimerView();
		}
	}
}
