/*
 * Single shared player that plays one file at a time. playFile stops any current playback and then
 * either starts a MediaPlayer on the file or reports failure. Completion or an error stops and
 * releases the player. Every state change goes to the one listener, using the codes on the state
 * field.
 */
package unnamed;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static AudioPlayer instance;
	private MediaPlayer player = null;
	private long startTime = 0L;

	// 1 idle, 2 failed, 3 playing, 4 finished
	public int state = 1;

	private int flags = 0;
	private PlayerStateListener stateListener;

	/**
	 * Created lazily on first call; all callers share this instance, its state and its listener.
	 */
	public static AudioPlayer getInstance() {
		if (null == instance) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	private void setState(int state) {
		this.state = state;
		if (stateListener != null) {
			stateListener.onStateChanged(this.state);
		}
	}

	/**
	 * Any failure to open, prepare or start sets state 2 and drops the player; startTime and state
	 * 3 are set only after start succeeds.
	 */
	private void play(File file) {
		player = new MediaPlayer();
		try {
			FileInputStream fis = new FileInputStream(file);
			player.setDataSource(fis.getFD());
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.prepare();
			player.start();
		} catch (Exception e) {
			setState(2);
			player = null;
			return;
		} catch (Throwable e) {
			setState(2);
			player = null;
			return;
		}
		startTime = System.currentTimeMillis();
		setState(3);
	}

	private void stopPlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
			startTime = 0L;
			// Only a playing state moves to finished, so a stop after a failure keeps state 2.
			if (state == 3) {
				setState(4);
			}
		}
	}

	public void playFile(File file) {
		stop();
		if (file.exists()) {
			this.play(file);
		} else {
			setState(2);
		}
	}

	public void setStateListener(PlayerStateListener stateListener) {
		if (stateListener != null) {
			this.stateListener = stateListener;
		}
	}

	public void stop() {
		stopPlayer();
	}

	public void release() {
		this.stateListener = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		// Returning false lets MediaPlayer also call onCompletion, whose stop does nothing because
		// the player is already null.
		return false;
	}
}
