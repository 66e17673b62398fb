/*
 * A dialog that records audio while it is shown and stops on dismissal, on an error, or when the
 * recording gets too long. show() turns the timer flag on, binds mRecorder to the VolumeView
 * meter, starts an AMR_NB recording with an ".amr" suffix and starts the updateTimerView loop.
 * That loop reposts mUpdateTimer every second while isUpdateTime is set, and closes the dialog
 * once getDuration() reaches TIME_LIMIT. dismiss() is the single exit: it clears the flag, stops
 * the recorder and hands the duration and output file path to the registered listener. Recorder
 * errors arrive through onError, which shows a toast and dismisses.
 */
package com.taobao.hupan.media;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.taobao.hupan.R;

import unnamed.AudioRecorder;
import unnamed.OnRecordErrorListener;
import unnamed.StateChangeListener;
import unnamed.TimerRunnable;

public class RecordPopup extends Dialog implements OnRecordErrorListener {
	private Context mContext;
	private VolumeView mVolumeView;
	private AudioRecorder mRecorder;
	final Handler mHandler = new Handler();
	Runnable mUpdateTimer = new TimerRunnable(this);
	/**
	 * Upper bound compared with mRecorder.getDuration() in updateTimerView; the dialog closes once
	 * the duration is at or above it.
	 */
	static final int TIME_LIMIT = 60;
	/**
	 * Set by show() and cleared by dismiss(); while it is false, updateTimerView stops reposting,
	 * which ends the one-second loop.
	 */
	private boolean isUpdateTime;
	private StateChangeListener mOnSpeakerStateListener;

	public RecordPopup(Context context) {
		super(context, R.style.Dialog_Translucent);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.record_popup, null);
		mVolumeView = (VolumeView) view.findViewById(R.id.volume_view);
		mRecorder = new AudioRecorder();
		mRecorder.setErrorListener(this);
		this.setContentView(view);
		// A touch outside the dialog cancels it, and cancelling goes through the overridden
		// dismiss(), so the recording is stopped and reported in that case too.
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * Closes the showing dialog when getDuration() reaches TIME_LIMIT; otherwise, while isUpdateTime is
	 * set, posts mUpdateTimer again one second later.
	 */
	public final void updateTimerView() {
		if (isShowing() && mRecorder.getDuration() >= TIME_LIMIT) {
			this.dismiss();
		} else if (isUpdateTime) {
			mHandler.postDelayed(mUpdateTimer, 1000);
		}
	}

	@Override
	public void dismiss() {
		// Cleared before anything else so that a timer callback still queued on mHandler does not
		// schedule another one.
		isUpdateTime = false;
		mRecorder.stopAll();
		if (mOnSpeakerStateListener != null) {
			// Reported after stopAll(), so the listener gets the final duration and the path of
			// the finished file.
			mOnSpeakerStateListener.onStateChanged(mRecorder.getDuration(),
					mRecorder.getOutputFile().getAbsolutePath());
		}
		super.dismiss();
	}

	@Override
	public void onError(int error) {
		// Only codes 1, 2 and 3 show a toast; any other code shows nothing but still reaches the
		// dismiss below.
		switch (error) {
		case 1:
			Toast.makeText(mContext,
					mContext.getString(R.string.error_sdcard_access),
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(mContext,
					mContext.getString(R.string.error_app_internal),
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(mContext, mContext.getString(R.string.error_in_call),
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Only a showing dialog is dismissed, so an error that arrives after closing does not
		// notify the listener a second time.
		if (this.isShowing()) {
			dismiss();
		}
	}

	public void setOnSpeakerStateListener(
			StateChangeListener onSpeakerStateListener) {
		mOnSpeakerStateListener = onSpeakerStateListener;
	}

	@Override
	public void show() {
		// Set before updateTimerView() runs; isShowing() is still false at that point, so the
		// first call only schedules the next tick.
		isUpdateTime = true;
		mVolumeView.setRecorder(mRecorder);
		mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr", mContext);
		updateTimerView();
		super.show();
	}
}
