/*
 * The positive action of RecordActivity's quit dialog, working directly on the activity's fields.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.RecordActivity;

/**
 * Confirms leaving RecordActivity: the timer stops, the recording and its file are discarded and
 * the screen closes.
 */
public class QuitConfirmListener implements DialogInterface.OnClickListener {
	final RecordActivity activity;

	public QuitConfirmListener(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The flag is cleared before the recorder is discarded, so the time display stops updating
		// first.
		activity.mIsUpdateTime = false;
		activity.mRecorder.discard();
		activity.finish();
	}
}
