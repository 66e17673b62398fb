/*
 * Carries one transcode progress value to the listener; posted as a Runnable, it reads
 * avprocess.mPackets when it runs rather than when it was created.
 */
package unnamed;

import com.taobao.video.Avprocess;

/**
 * Hands one transcode progress report (packets done so far, of all the input's packets) to the
 * listener, on the thread of Avprocess's handler.
 */
public class ProgressRunnable implements Runnable {
	final Avprocess avprocess;
	final int pts;

	public ProgressRunnable(Avprocess avprocess, int pts) {
		this.avprocess = avprocess;
		this.pts = pts;
	}

	@Override
	public void run() {
		avprocess.mIVideoTrancode.onTranscodeProccess(pts, avprocess.mPackets);
	}
}
