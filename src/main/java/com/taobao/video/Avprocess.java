/*
 * Wraps a native media library, loaded by the name "avprocess", whose ffmpeg and ffprobe entry
 * points run probe and transcode jobs. getInstance creates one shared instance and loads the
 * library on its first call. av_probe and av_transcode do nothing while the static sIsBusying flag
 * is set; otherwise they set it and hand the work to a ProcessTask. Progress reaches
 * av_handlecallback and is posted to the Handler built in the constructor, and listeners receive
 * it through IVideoTrancode; av_exit asks a running job to stop.
 */
package com.taobao.video;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import unnamed.LogUtils;
import unnamed.ProgressRunnable;
import unnamed.ProcessTask;

public class Avprocess {
	public String mInputFilePath;
	public String mOutPutFilePath;
	public String mAudioCoder;
	public int mVideoWidth;
	public int mVideoHigh;
	public int mFileSize;
	public int mDuration;
	public int mPackets;
	public int mRuntime;
	private int mCurrPts;
	private int mVideoBitRate;
	private String mVideoCoder;
	public boolean mIsTranscoded;
	public boolean mIsExited;
	public boolean mIsCuted;
	private ProcessTask mAsyncTask = null;
	/**
	 * Static, and replaced on every construction. Android's no-argument Handler binds to the
	 * constructing thread's Looper, so Avprocess must be built on a thread that has one, and
	 * progress runnables run on that thread.
	 */
	private static Handler mHandler = null;
	public IVideoTrancode mIVideoTrancode;
	private static Avprocess gAvprocess = null;
	private static boolean sLoaded = false;
	/**
	 * Shared by all instances: while true, av_probe and av_transcode return false without starting
	 * anything.
	 */
	public static boolean sIsBusying = false;
	private final static String TAG = "Avprocess";
	public final static String DEF_VIDEO_ENCODER = "mpeg4";
	public final static String DEF_AUDIO_ENCODER = "aac";
	private static Context mContext;
	private static final String[] AVLIBS = {"avprocess"};
	public final static String[] EXTENSIONS = new String[] { ".mp4", ".3gp"}; 
	public final static int MAX_VIDEO_FILE_SIZE = 5;
	public final static int MAX_VIDEO_PLAY_TIME = 30;

	public Avprocess(Context context) {
		mContext = context;
		mHandler = new Handler();
	}

	public static Avprocess getInstance(Context context) {
		// Only the first call creates the instance and loads the library; later calls return that
		// instance and ignore their context.
		if (gAvprocess == null) {
			gAvprocess = new Avprocess(context);
			loadLibs();
		}
		return gAvprocess;
	}

	public final native int ffmpegRUN(String[] args);

	private native int native_ffmpegEXIT();

	private native int ffprobeRUN(String[] args);

	public final native int native_ffprobeRUN(String filepath);

	/**
	 * A match anywhere after index 0 counts: "/sdcard/a.mp4" returns ".mp4" and stores the path as
	 * the input file. No match returns null and leaves mInputFilePath as it was.
	 */
	public String av_checkExtension(String filepath) {
		for (String ext : EXTENSIONS) {
			if (filepath.indexOf(ext) > 0) {
				mInputFilePath = filepath;
				return ext;
			}
		}
		return null;
	}

	/**
	 * 该接口用来中断处理过程，强制退出。
	 */
	public void av_exit() {
		// The flag is set even when the library is not loaded, so a stop request is recorded with
		// or without the native exit call.
		mIsExited = true;
		if (sLoaded) {
			native_ffmpegEXIT();
		}
	}

	public int av_handlecallback(int pts) {
		// The pts is always stored. A ProgressRunnable is posted only when a listener is
		// registered, and the return value is always 0.
		mCurrPts = pts;
		if (null != mIVideoTrancode) {
			mHandler.post(new ProgressRunnable(this, pts));
		}
		return 0;
	}

	/*
	 * 开启探测任务
	 */
	public boolean av_probe(String outputPath) {
		if (sIsBusying) {
			return false;
		}

		// Only probing clears the measured fields; av_transcode skips resetParam, so values from
		// an earlier probe carry into the transcode.
		resetParam();
		mOutPutFilePath = outputPath;
		mIsTranscoded = false;
		sIsBusying = true;
		// The flag is false here and true in av_transcode, which is the only difference in how the
		// two tasks are built.
		mAsyncTask = new ProcessTask(this, false);
		try {
			// If execute throws, the exception is only printed; the method still returns true and
			// sIsBusying stays set.
			mAsyncTask.execute((String) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public int av_run(String[] pparams) {
		return ffmpegRUN(pparams);
	}

	/*
	 * 开启转码任务
	 */
	public boolean av_transcode(String outputPath) {
		if (sIsBusying) {
			return false;
		}

		mOutPutFilePath = outputPath;
		mIsTranscoded = false;
		sIsBusying = true;
		mAsyncTask = new ProcessTask(this, true);
		try {
			mAsyncTask.execute((String) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void resetParam() {
		mVideoWidth = 0;
		mVideoHigh = 0;
		mVideoBitRate = 0;
		mFileSize = 0;
		mDuration = 0;
		mPackets = 0;
		mRuntime = 0;
		mCurrPts = 0;
		mVideoCoder = "";
		mAudioCoder = "";
		mIsExited = false;
	}

	public String getAbsoluteVidoPath(Activity activity, Uri contentUri) {
		// A path that already contains a known extension is returned directly. Any other path is
		// looked up in MediaStore's DATA column, and any failure in that lookup returns null.
		String videoPath = contentUri.getPath();
		for (String ext : EXTENSIONS) {
			if (videoPath.indexOf(ext) > 0) {
				return videoPath;
			}
		}

		String[] proj = { MediaStore.Video.Media.DATA };
		videoPath = null;
		try {
			Cursor cursor = activity.managedQuery(contentUri, proj, null, null,
					null);
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			videoPath = cursor.getString(columnIndex);
		} catch (Exception e) {

		}
		return videoPath;
	}

	/**
	 * sLoaded becomes true only if every library in AVLIBS loads. A failure is logged and leaves
	 * it false, so the next call tries again.
	 */
	public static boolean loadLibs() {
	    if (sLoaded) {
	        return true;
	    }
	    
	    boolean isPokLoaded = true;
	    for (int i = 0; i < AVLIBS.length; i++) {
	        try {
	            System.loadLibrary(AVLIBS[i]);
	        } catch (UnsatisfiedLinkError e) {
	            LogUtils.logDebug(TAG, "Couldn't load lib: " + AVLIBS[i] + " - " + e.getMessage());
	            isPokLoaded = false;
	        }
	    }
	    
	    if (isPokLoaded) {
	        sLoaded = true;
	    }
	    
	    return sLoaded;
	}
	
	public void setIVideoTrancode(IVideoTrancode inst) {
		mIVideoTrancode = inst;
	}
	
	public int getPackets() {
		return mPackets;
	}

	/**
	 * Listener for job results and progress. mHandler delivers progress, and onTranscoded reports
	 * the packet count and duration.
	 */
	public static abstract class IVideoTrancode {
		public abstract void onTranscoded(boolean result, String outputPath, int packets, int duration);

		public abstract void onProbed(boolean result, boolean cuted);

		public abstract void onTranscodeProccess(int rate, int duration);
	}
}
