/*
 * Records microphone audio with MediaRecorder into a single reusable output file and reports
 * failures to one listener by reason code. startRecording first stops everything, then prepares
 * and starts the recorder. State becomes 1 only when start succeeds, and it returns to 0 on stop
 * or discard.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * 0 idle, 1 recording.
	 */
	int state = 0;
	OnRecordErrorListener listener = null;
	long startTime = 0L;
	int duration = 0;
	File outputFile = null;
	MediaRecorder recorder = null;
	MediaPlayer player = null;

	private void setState(int state) {
		if (state != this.state) {
			this.state = state;
		}
	}

	private void notifyError(int reason) {
		if (listener != null) {
			listener.onError(reason);
		}
	}

	public int getAmplitude() {
		// state 1 means a recording is in progress
		if (state == 1) {
			return recorder.getMaxAmplitude();
		} else {
			return 0;
		}
	}

	public void startRecording(int fileType, String ext, Context context) {
		stopAll();
		// The first recording creates a new path through DataDirectory. Later recordings reuse the
		// same file and delete the old audio first. discard clears the path, so the next start
		// gets a new one.
		if (outputFile == null) {
			String filePathString = DataDirectory.createFilePath(ext);
			outputFile = new File(filePathString);
		} else if (outputFile.exists()) {
			outputFile.delete();
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(fileType);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(outputFile.getAbsolutePath());
		try {
			recorder.prepare();
		} catch (IOException e) {
			notifyError(2);
			recorder.reset();
			recorder.release();
			recorder = null;
			return;
		}
		try {
			recorder.start();
		} catch (RuntimeException re) {
			// A start failure is reported as 3 when the phone is in a call and as 2 otherwise.
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			boolean isInCall = audioManager.getMode() == AudioManager.MODE_IN_CALL;
			if (isInCall) {
				notifyError(3);
			} else {
				notifyError(2);
			}
			recorder.reset();
			recorder.release();
			recorder = null;
			return;
		}
		startTime = System.currentTimeMillis();
		setState(1);
	}

	public void setErrorListener(OnRecordErrorListener listener) {
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	public int getDuration() {
		// Whole seconds since the last successful start, truncated: 2500 ms gives 2.
		duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
		return duration;
	}

	public File getOutputFile() {
		return outputFile;
	}

	public void discard() {
		stopAll();
		if (outputFile != null)
			outputFile.delete();
		outputFile = null;
		duration = 0;
		setState(0);
	}

	public void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException re) {
				// stop throws when no audio data was captured; the recorder is still released below.
			}
			recorder.release();
			recorder = null;
			setState(0);
		}
	}

	public void stopPlaying() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
			setState(0);
		}
	}

	public void stopAll() {
		stopRecording();
		stopPlaying();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopAll();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopAll();
		// Reason 1 means a playback error. Returning true marks the error handled, so MediaPlayer
		// does not also call onCompletion.
		notifyError(1);
		return true;
	}
}
