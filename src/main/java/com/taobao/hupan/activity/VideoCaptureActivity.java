/*
 * Records a short video from the device camera and hands the saved file to ShareActivity. onResume
 * opens the camera at mCameraIndex, adds a CameraPreview, and calls prepare, which sets flash,
 * profile and preview-size parameters. The shutter button toggles between two states: startCapture
 * builds a MediaRecorder on the unlocked camera, and finishCapture tears it down and either shares
 * the clip or finishes. mCamera, mRecorder, mProfile and mFile are shared across these steps. The
 * recorder must always be released before the camera, because releaseCamcorder calls lock() on
 * mCamera.
 */
package com.taobao.hupan.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.ApiRequest;
import unnamed.CameraErrorCallback;
import unnamed.CameraParamsHelper;
import unnamed.CameraPreview;
import unnamed.DataDirectory;
import unnamed.DeviceOrientationListener;
import unnamed.LogUtils;
import unnamed.VideoCaptureHandler;

/**
 * 录像类
 */
public class VideoCaptureActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = VideoCaptureActivity.class.getSimpleName();

	/**
	 * Limits in seconds: the minimum is checked against seconds in finishCapture, and the maximum
	 * is multiplied by 1000 for setMaxDuration (30 → 30000 ms).
	 */
	private static final int KMinCaptureDuration = 3;
	private static final int KMaxCaptureDuration = 30;

	/** 录像码率 960Kbps */
	private static final int KVideoBitrate = 960 * 1000;

	/** 录像等级 */
	int[] KPreferableCamcoderQualities = { CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_LOW };

	/**
	 * Each onResume creates and adds a new preview view; the recorder draws into its surface
	 * holder.
	 */
	private CameraPreview mPreview;
	private CamcorderProfile mProfile;
	/**
	 * Chosen in prepare, then pushed to both the camera parameters and mPreview.
	 */
	private Camera.Size mPreviewSize;

	/**
	 * Device rotation in degrees. It is read only when the recorder is configured, so a rotation
	 * after recording starts does not change the stored hint.
	 */
	public int mOrientation = 0;
	private OrientationEventListener mOrientationEventListener;

	private Camera mCamera;
	private Camera.Parameters mParams;
	private MediaRecorder mRecorder;
	/**
	 * Becomes true only after MediaRecorder.start succeeds; onClick and switchCamera branch on it.
	 */
	private boolean mIsRecording;
	/**
	 * Passed to Camera.open and to CamcorderProfile.get; switchCamera advances it modulo the
	 * camera count.
	 */
	public int mCameraIndex;

	/**
	 * Output path of the current recording, set in startCapture. A non-null value makes onPause
	 * call finishCapture, and it is cleared after the file is handed on or deleted.
	 */
	private String mFile;

	private boolean mMultiCameras;

	public RelativeLayout timeLayout;
	public TextView timeText;
	/**
	 * Elapsed recording time in seconds; shown through format and compared against
	 * KMinCaptureDuration.
	 */
	public int seconds;
	
	/** 正在录制 */
	public static final int RECORDING = 1;

	/** 计时 */
	public static final int TIMING = 2;

	/** handler */
	public Handler handler;

	private View start_button;
	
	private View mCancleButton;
	public View mCaptureSourceButton;
		
	/** 闪光灯开启按钮 */
	public View mFlashOnButton;
	/** 闪光灯关闭按钮 */
	public View mFlashOffButton;
	
	/** 拍摄区按钮 */
	private View mCamcorderShutter;
	
	/** 拍摄区背景图 */
	private ImageView recordingImage;
	
	/** 圈子类型 */
	private int mCrowdType;
	
	public static boolean lightOn = false;
	
	/**
	 * Attached to every camera opened, in prepare.
	 */
	private Camera.ErrorCallback mCameraErrorCallback = new CameraErrorCallback(this);
	
	@Override
	public void onBackPressed() {
		// Cancelling first stops messages, releases the recorder and camera, and deletes any
		// partial file before the default back handling runs.
		cancelCapture();
		super.onBackPressed();
	}
	
	/** 过渡效果 */
	public static TransitionDrawable drawable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a camera the activity finishes right away, so none of the views or listeners are
		// set up.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) { /* No camera */
			Toast.makeText(getApplicationContext(), R.string.no_camera_message, Toast.LENGTH_LONG).show();
			super.finish();
		} else {
			// Must run before initView, which hides the camera-switch button when mMultiCameras is
			// false.
			detectMultiCameras();
			setContentView(R.layout.video);
			initView();
			setupListeners();
			// Defaults to 0 when absent and is forwarded unchanged to ShareActivity.
			mCrowdType = getIntent().getIntExtra("crowd_type", 0);
			// Created here but enabled only in onResume and disabled in onPause.
			mOrientationEventListener = new DeviceOrientationListener(this, this, 3);
		}

	}

	@Override
	protected void onPause() {
		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.disable();
		}
		
		/**中途退出*/
		if (mFile != null) {
			// Leaving mid-recording finalizes the clip, which may open the share screen or finish
			// the activity.
			finishCapture();
		}
		// onPause always gives the camera up, so onResume must reopen it.
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Orientation updates are enabled only on API 9 and above, matching
			// setVideoOrientationByDeviceRotation, which also needs API 9.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
					&& mOrientationEventListener.canDetectOrientation()) {
				mOrientationEventListener.enable();
			}
			Camera camera = openCamera(mCameraIndex);
			mPreview = new CameraPreview(this, this);
			FrameLayout lyPreview = (FrameLayout) findViewById(R.id.video_preview);
			lyPreview.addView(mPreview);
			// prepare must run before setPreviewSize because it is what computes mPreviewSize.
			prepare(camera);
			mPreview.setPreviewSize(mPreviewSize);
			mPreview.setCamera(camera);
		} catch (RuntimeException e) {
			// Camera.open and parameter calls throw RuntimeException, for example when the camera
			// is busy; the activity then releases what it holds and closes.
			LogUtils.logError(TAG, "Failed to initialize camcoder activity.");
			Toast.makeText(getApplicationContext(), R.string.camera_failure_message, Toast.LENGTH_LONG).show();
			releaseCamera();
			finish();
		}
	}

	/**
	 * 确认摄像设备
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void detectMultiCameras() {
		// Camera.getNumberOfCameras exists only from API 9, so older devices are treated as
		// single-camera.
		mMultiCameras = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Camera.getNumberOfCameras() > 1;
	}

	/**
	 * 初始化 UI 控件
	 */
	private void initView() {
		mCaptureSourceButton = findViewById(R.id.capture_source);
		mFlashOnButton = findViewById(R.id.flash_on);
		mFlashOffButton = findViewById(R.id.flash_off);
		mCamcorderShutter = findViewById(R.id.camcorder_shutter);
		recordingImage =(ImageView) findViewById(R.id.recording_image);
		start_button = findViewById(R.id.start_capture);
		// The layout's image must be a TransitionDrawable, or this cast throws.
		drawable = (TransitionDrawable)recordingImage.getDrawable();
		mCancleButton = findViewById(R.id.cancel_capture);
		
		if (!mMultiCameras) {
			mCaptureSourceButton.setVisibility(View.GONE);
		}
		timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
		timeText = (TextView) findViewById(R.id.video_time);
	}
	
	/**
	 * 设置事件监听器
	 */
	private void setupListeners() {
		mCaptureSourceButton.setOnClickListener(this);
		mFlashOnButton.setOnClickListener(this);
		mFlashOffButton.setOnClickListener(this);
		mCamcorderShutter.setOnClickListener(this);
		mCancleButton.setOnClickListener(this);
		handler = new VideoCaptureHandler(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A visible flash-off button means the torch is off, so pressing it switches to torch
		// mode; the preview is stopped around setParameters and restarted afterwards.
		case R.id.flash_off:
			mFlashOffButton.setVisibility(View.GONE);
			mFlashOnButton.setVisibility(View.VISIBLE);
			mCamera.stopPreview();
			mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mCamera.setParameters(mParams);
			mCamera.startPreview();
			break;
		// Reverse of the case above: the torch is turned off and the off button is shown again.
		case R.id.flash_on:
			mFlashOffButton.setVisibility(View.VISIBLE);
			mFlashOnButton.setVisibility(View.GONE);
			mCamera.stopPreview();
			mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(mParams);
			mCamera.startPreview();
			break;
		case R.id.capture_source:
			switchCamera();
			break;
		case R.id.camcorder_shutter:
			// First press starts recording, hides the switch and flash controls, shows the timer
			// at format(seconds), sends RECORDING now and TIMING after 1000 ms. A failed start
			// only shows a toast.
			if (!mIsRecording) {
				if (startCapture()) {
					handler.sendEmptyMessage(RECORDING);
					mCaptureSourceButton.setVisibility(View.GONE);
					mFlashOnButton.setVisibility(View.GONE);
					mFlashOffButton.setVisibility(View.GONE);
					start_button.setVisibility(View.GONE);
					recordingImage.setVisibility(View.VISIBLE);
					mCancleButton.setVisibility(View.VISIBLE);
					timeLayout.setVisibility(View.VISIBLE);
					timeText.setText(format(seconds));
					handler.sendEmptyMessageDelayed(TIMING, 1000);
				} else {
					Toast.makeText(this, R.string.capture_failure_message, Toast.LENGTH_LONG).show();
				}
			} else {
				// Second press restores the start button and ends the capture.
				start_button.setVisibility(View.VISIBLE);
				recordingImage.setVisibility(View.GONE);
				finishCapture();
			}
			break;
		case R.id.cancel_capture:
			cancelCapture();
			break;
		default:
			break;
		}
	}

	/**
	 * 取消摄像
	 */
	private void cancelCapture(){
		// Pending timer messages are removed first, so none fire after the recorder and camera are
		// gone.
		handler.removeMessages(TIMING);
		handler.removeMessages(RECORDING);
		releaseCamcorder();
		releaseCamera();
		if (mFile != null) {
			new File(mFile).delete();
			mFile = null;
		}
		finish();
	}
	
	/**
	 * 将秒数格式化为 00:ss
	 */
	public String format(int second) {
		// Pads single digits and prefixes a zero minute: 7 → "07" → "00:07", and 25 → "00:25". The
		// minute part is always "00", which covers the 30-second cap.
		String str = "" + second;
		if (str.length() == 1) {
			str = "0" + str;
		}
		str = "00:" + str;
		return str;
	}

	/**
	 * 打开摄像头，进行摄像
	 */
	private boolean startCapture() {
		if (mIsRecording) {
			// onClick checks mIsRecording first, so this is reached only on a direct second call.
			throw new IllegalStateException("already started capture");
		}
		// Overrides the chosen profile's bitrate to 960 kbps on the shared mProfile object before
		// it is passed to the recorder.
		mProfile.videoBitRate = KVideoBitrate;
		try {
			mRecorder = new MediaRecorder();
			// The camera must be unlocked before setCamera so the recorder can use it. The calls
			// that follow keep the order MediaRecorder requires: sources, then profile, then
			// output file and surface, then prepare.
			mCamera.unlock();
			mRecorder.setCamera(mCamera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setProfile(mProfile);
			mRecorder.setMaxDuration(KMaxCaptureDuration * 1000);
			setVideoOrientationByDeviceRotation(mCameraIndex, mRecorder);
			// The extension follows the profile's container: 3GP gives ".3gp", and any other
			// format gives ".mp4".
			mFile = DataDirectory.createFilePath(mProfile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP ? ".3gp"
					: ".mp4");
			new File(mFile).getParentFile().mkdirs(); // create parent directory
			mRecorder.setOutputFile(mFile);
			// Records into the same surface the preview is drawing on.
			mRecorder.setPreviewDisplay(mPreview.mHolder.getSurface());
			mRecorder.prepare();
		} catch (Exception e) {
			// On any setup failure the recorder is released, which re-locks the camera, and
			// reconnect restores this process's access to the camera. The false result makes
			// onClick show the failure toast.
			LogUtils.logError(TAG, "Failed to prepare camcoder");
			releaseCamcorder();
			try {
				mCamera.reconnect();
			} catch (IOException reconnectError) {
				LogUtils.logError(TAG, "Failed to reconnect camcoder");
			}
			return false;
		}
		try {
			// start can still fail after a successful prepare; in that case the recorder is
			// released and mIsRecording stays false.
			mRecorder.start();
		} catch (RuntimeException e) {
			releaseCamcorder();
			return false;
		}
		mIsRecording = true;
		LogUtils.logInfo(TAG, "Started camcorder, video is saving to " + mFile);
		return true;
	}

	/**
	 * 释放录像对象
	 */
	private void releaseCamcorder() {
		if (mRecorder != null) {
			LogUtils.logDebug(TAG, "Release camcorder");
			try {
				try {
					// stop throws when no valid data was recorded, for example right after start.
					// It is caught so that reset, release and lock still run.
					mRecorder.stop();
				} catch (RuntimeException e) {
					LogUtils.logError(TAG, "Failed to stop camcorder");
				}
				mRecorder.reset();
				mRecorder.release();
				// lock returns the camera from the recorder to this activity; releaseCamera
				// depends on this having happened.
				mCamera.lock();
				mRecorder = null;
			} catch (RuntimeException e) {
				LogUtils.logError(TAG, "Failed to release camcorder");
			}
		}
	}

	/**
	 * 结束录像
	 */
	public final void finishCapture() {
		// Does nothing unless recording has started, so an onPause after a failed start leaves the
		// screen alone.
		if (mIsRecording) {
			handler.removeMessages(TIMING);
			handler.removeMessages(RECORDING);
			timeLayout.setVisibility(View.GONE);
			releaseCamcorder();
			releaseCamera();
			/**录像过短，取消录像*/
			if(seconds < KMinCaptureDuration){
				// Example: stopping at seconds = 2 is under the 3-second minimum, so the user sees
				// a toast and the activity finishes without opening the share screen.
				Toast.makeText(getApplicationContext(), R.string.min_video_capture_duration_unmet, Toast.LENGTH_SHORT).show();
				finish();
			}
			else{
				if (mFile != null) {
					if (ApiRequest.debugMode) {
						// Debug builds show the size as bytes / 1000, for example 1,500,000 bytes
						// → "1500k".
						Toast.makeText(getApplicationContext(), "File size: " + new File(mFile).length() / 1000 + "k",
								Toast.LENGTH_LONG).show();
					}
					// Passes the path as "image_path" together with the crowd type, the length in
					// seconds and type 5.
					Intent intent = new Intent(this, ShareActivity.class);
					/** 图片路径 */
					intent.putExtra("image_path", mFile);
					/** 圈子类型 */
					intent.putExtra("crowd_type", mCrowdType);
					/** 视频长度 */
					intent.putExtra("videoLength", seconds);
					/** 视频类型 */
					intent.putExtra("type", 5);
					startActivity(intent);
					// Clearing mFile keeps the onPause that follows finish() from calling
					// finishCapture a second time.
					mFile = null;
				}
				finish();
			}
		}
	}

	/**
	 * 随系统方向旋转视频方向，使得播放时视频为正向(仅适用于2.3以上)
	 * @param orientationDegree
	 * @param mediaRecorder
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setVideoOrientationByDeviceRotation(int orientationDegree, MediaRecorder mediaRecorder) {

		// The first argument is the camera index (callers pass mCameraIndex), which getCameraInfo
		// needs; the rotation itself comes from mOrientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(orientationDegree, cameraInfo);
			int videoRotateRotation;
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Front camera example: sensor orientation 270 and device 90 give (270 - 90 + 360)
				// % 360 = 180. Back camera example: 90 and 90 give (90 + 90) % 360 = 180.
				videoRotateRotation = (cameraInfo.orientation - mOrientation + 360) % 360;
			} else {
				videoRotateRotation = (cameraInfo.orientation + mOrientation) % 360;
			}
			// On one specific device model, the front-camera result is mirrored, so 90 becomes
			// 270.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && Build.MODEL.contains("HTC S710d")) {
				videoRotateRotation = (360 - videoRotateRotation) % 360;
			}
			mediaRecorder.setOrientationHint(videoRotateRotation);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Camera openCamera(int camIndex) {
		// Before API 9 only the default camera can be opened, and camIndex is ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return Camera.open();
		} else {
			return Camera.open(camIndex);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void switchCamera() {
		if (mIsRecording) {
			throw new IllegalStateException("Can not switch camera during capture");
		}
		releaseCamera();
		// Cycles through the cameras; with two cameras the index goes 0 → 1 → 0.
		mCameraIndex = (mCameraIndex + 1) % Camera.getNumberOfCameras();
		Camera camera = openCamera(mCameraIndex);
		prepare(camera);
		mPreview.setPreviewSize(mPreviewSize);
		mPreview.startPreview(camera);
		camera.startPreview();
	}

	private void prepare(Camera camera) {
		// Stores the camera so that releaseCamera and the flash handlers act on it.
		mCamera = camera;
		camera.setErrorCallback(mCameraErrorCallback);
		mParams = camera.getParameters();

		// Both flash buttons start hidden. The off button appears only when the device has a flash
		// and supports both torch and off modes; the flash is then reset to off, including after a
		// camera switch.
		mFlashOnButton.setVisibility(View.GONE);
		mFlashOffButton.setVisibility(View.GONE);
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
				&& mParams.getFlashMode() != null) {
			List<String> flashMode = mParams.getSupportedFlashModes();
			if (flashMode == null || !flashMode.contains(Camera.Parameters.FLASH_MODE_TORCH) || 
					!flashMode.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				mFlashOffButton.setVisibility(View.GONE);
			}else {
				mFlashOffButton.setVisibility(View.VISIBLE);
				mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
		}

		CameraParamsHelper.applyParameters(mParams, true);
		CameraParamsHelper.applyDefaults(mParams);
		// The profile is chosen after the helper defaults are applied and before the preview size
		// is matched against it.
		mProfile = decideSuitableProfile();
		
		// One specific device model is forced to the H.263 video encoder.
		if (Build.MODEL.contains("HTC Wildfire S")) {
			mProfile.videoCodec = MediaRecorder.VideoEncoder.H263;
		}
		// On API 10 and above the audio is always recorded as AAC.
		if (mProfile.audioCodec != MediaRecorder.AudioEncoder.AAC && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
		}
		mPreviewSize = null;
		List<Camera.Size> supportedPreviewSizes = mParams.getSupportedPreviewSizes();
		// Requires an exact match of width and height; a 720×480 profile needs a 720×480 preview
		// size.
		for (Camera.Size size : supportedPreviewSizes) {
			// 设置预览分辨率
			if (size.height == mProfile.videoFrameHeight && size.width == mProfile.videoFrameWidth) {
				mPreviewSize = size;
				break;
			}
		}
		if (mPreviewSize == null) {
			LogUtils.logError(TAG, "No corresponding preview size: " + mProfile.videoFrameWidth + " * "
					+ mProfile.videoFrameHeight);
			// When no supported preview size matches the profile, the camera's current preview
			// size is kept, since it is one the camera supports.
			mPreviewSize = mParams.getPreviewSize();
		}
		// One setParameters call applies the flash mode, helper settings and preview size
		// together.
		mParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
		camera.setParameters(mParams);
	}

	/**
	 * 设置录像参数
	 * 
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private CamcorderProfile decideSuitableProfile() {
		LogUtils.logDebug(TAG, "Detecting suitable camcorder profile for camera " + mCameraIndex);
		// Tries 480P, CIF, HIGH, LOW in that order and takes the first profile that exists with at
		// most 720×480 = 345,600 pixels. For example, 720×480 passes, while a 1280×720 HIGH
		// profile (921,600) is skipped.
		for (int k : KPreferableCamcoderQualities) {
			CamcorderProfile profile;
			try {
				// Per-camera profiles need the API 9 overload, so that overload is used only when
				// several cameras were detected.
				if (mMultiCameras) {
					profile = CamcorderProfile.get(mCameraIndex, k);
				} else {
					profile = CamcorderProfile.get(k);
				}
				if (profile == null) {
					continue;
				}
			} catch (Throwable e) {
				continue;
			}
			LogUtils.logDebug(TAG, "CamcorderProfile " + k + ": " + profile.videoFrameWidth + " * "
					+ profile.videoFrameHeight + " @ " + profile.videoBitRate + "bps");
			if (profile.videoFrameHeight * profile.videoFrameWidth <= 720 * 480) {
				return profile;
			}
		}
		LogUtils.logWarn(TAG, "No suitable camcorder profile found, use the lowest one.");
		try {
			// Fallback for the default camera; returns null if even QUALITY_LOW is unavailable.
			return CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * 释放摄像头资源
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			LogUtils.logDebug(TAG, "Release camera");
			try {
				mCamera.stopPreview();
				// The preview is detached before release so it stops using the camera. Nulling
				// mCamera makes repeated calls do nothing, unless an exception leaves it set.
				mPreview.setCamera(null);
				mCamera.release();
				mCamera = null;
			} catch (RuntimeException e) {
				LogUtils.logError(TAG, "Failed to release camera");
			}
		}
	}
}
