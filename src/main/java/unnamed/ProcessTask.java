/*
 * AsyncTask around Avprocess with two modes chosen at construction: a probe that decides mIsCuted,
 * and a transcode that builds an ffmpeg argument list and runs it. The two modes share state only
 * through Avprocess fields, so a transcode uses the mIsCuted and mDuration left by an earlier
 * probe. onPostExecute clears the static sIsBusying flag on the main thread before calling back,
 * whatever the outcome.
 */
package unnamed;

import android.os.AsyncTask;

import com.taobao.video.Avprocess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one probe or transcode of Avprocess off the main thread, then frees Avprocess for the next
 * task and reports the result to its listener.
 */
public class ProcessTask extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = "ProcessTask";
	final Avprocess avprocess;
	final boolean isTranscode;

	public ProcessTask(Avprocess avprocess, boolean isTranscode) {
		this.avprocess = avprocess;
		this.isTranscode = isTranscode;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			if (!isTranscode) {
				// The probe fills in the input's size, duration (s) and packet count.
				if (avprocess.native_ffprobeRUN(avprocess.mInputFilePath) != 0) {
					return false;
				}
				// A video longer than 30 s or bigger than 5 MB is cut to its first 30 s.
				avprocess.mIsCuted = avprocess.mDuration > Avprocess.MAX_VIDEO_PLAY_TIME
						|| avprocess.mFileSize > Avprocess.MAX_VIDEO_FILE_SIZE * 1024 * 1024;
				return true;
			}
			// For example, a cut input gives: ffmpeg -y -i in -vcodec V -acodec A -t MAX out. The
			// -y flag makes ffmpeg overwrite an existing output file.
			List<String> args = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-i",
					avprocess.mInputFilePath, "-vcodec", Avprocess.DEF_VIDEO_ENCODER, "-acodec",
					Avprocess.DEF_AUDIO_ENCODER));
			if (avprocess.mIsCuted) {
				args.add("-t");
				args.add(String.valueOf(Avprocess.MAX_VIDEO_PLAY_TIME));
			}
			args.add(avprocess.mOutPutFilePath);
			int ret = avprocess.av_run(args.toArray(new String[args.size()]));
			// A zero exit code counts as transcoded only while mIsExited is false.
			avprocess.mIsTranscoded = ret == 0 && !avprocess.mIsExited;
			return avprocess.mIsTranscoded;
		} catch (Throwable e) {
			// Also when the native library did not load: the task fails instead of dying busy.
			LogUtils.logError(TAG, "avprocess failed: " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Avprocess.sIsBusying = false;
		if (isTranscode) {
			// When the input was cut, the reported duration is capped at MAX_VIDEO_PLAY_TIME,
			// matching the -t limit passed to ffmpeg.
			int duration = avprocess.mIsCuted ? Math.min(avprocess.mDuration, Avprocess.MAX_VIDEO_PLAY_TIME)
					: avprocess.mDuration;
			avprocess.mIVideoTrancode.onTranscoded(result, avprocess.mOutPutFilePath, duration, avprocess.mPackets);
		} else {
			avprocess.mIVideoTrancode.onProbed(result, avprocess.mIsCuted);
		}
	}
}
