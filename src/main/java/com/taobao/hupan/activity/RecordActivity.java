package com.taobao.hupan.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;
import com.taobao.hupan.view.RecordProgress;
import com.taobao.hupan.view.RecordVUMeter;

import java.io.File;

import unnamed.AudioRecorder;
import unnamed.OnRecordErrorListener;
import unnamed.QuitConfirmListener;
import unnamed.TimeUpdateHandler;
import unnamed.TopicUtils;

/**
 * 录音Activity
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener,
		OnRecordErrorListener {
	/**
	 * What the TimeUpdateHandler is posted once a second while the timer display is updating.
	 */
	private static final int MSG_UPDATE_TIME = 1;
	// 录音初始状态
	private static final int RECORD_STATUS_INITE = 0;
	// 录音开始状态
	private static final int RECORD_STATUS_START = 1;
	// 录音关闭状态
	private static final int RECORD_STATUS_CLOSE = 2;
	// 关闭录音
	private ImageButton mBtnCancel;
	// 开始录音
	private ImageButton mBtnRecord;
	// 开始录音的振幅
	private RecordVUMeter mPinView;
	// 声音振频bottom
	private ImageView mImgPinButtom;
	// bottom
	private RelativeLayout mMicrophonebottom;
	// 录音文字
	private TextView mTxtMicrophone;
	// 录音图片
	private ImageView mImgRecord;
	// 时间显示TEXT
	private TextView mTxtTime;
	// 播放进度条VIEW
	private RecordProgress mPlayProgress;
	// 录音的录音器
	public AudioRecorder mRecorder;
	// 标示当前录音在开始状态
	private boolean mIsStart = false;
	// 标示时间是否更新
	public boolean mIsUpdateTime;
	// 录音状态初始化为INIT状态
	private int mRecordStatus = RECORD_STATUS_INITE;
	// 录制成功后的SOUND URL
	private String mSoundUrl;
	private Handler mHandler = new TimeUpdateHandler(this);
	// 录音的长度
	private int mSoundLength;


	
	/**
	 * Formats a length in seconds. 180 is the cap and shows "3:00", anything above it shows
	 * "0:00", and shorter lengths go through TopicUtils.
	 */
	private String getTime(int length) {
		String timeShow;

		if (length > 180) {
			timeShow = "0:00";
		} else if (length == 180) {
			timeShow = "3:00";
		} else {
			timeShow = TopicUtils.formatDuration(length);
		}

		return timeShow;
	}

	@Override
	public void onBackPressed() {
		quit();
	}

	/**
	 * quit 实现了当当前状态是开始状态时显示提示对话框
	 */
	private void quit() {
		// Confirmation is only asked once a recording has been started. mIsStart is never cleared
		// in this class, so it stays on for the rest of the activity.
		if (!mIsStart) {
			finish();
		} else {
			new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(R.string.share_record_quit))
					.setPositiveButton(R.string.ok_btn,
							new QuitConfirmListener(RecordActivity.this))
					.setNegativeButton(R.string.cancel_btn, null).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_record_cancel:
			quit();
			break;
		case R.id.btn_microphone_bg:
			// 当前状态是STOP状态按钮不可用
			if (mIsStart && mRecordStatus == RECORD_STATUS_CLOSE) {
				Toast.makeText(RecordActivity.this,
						getString(R.string.record_finish), Toast.LENGTH_SHORT)
						.show();
			} else {
				mIsStart = true;
				if (mRecordStatus == RECORD_STATUS_START) {

					mImgRecord.setImageResource(R.drawable.micophone_stop);
					mTxtMicrophone.setText(getResources().getString(
							R.string.record_micro_start));
					mMicrophonebottom.setVisibility(View.GONE);
					mPinView.setVisibility(View.GONE);
					mImgPinButtom.setVisibility(View.GONE);
					// A zero duration counts as too short. The status returns to INIT, so the next
					// tap starts a new recording.
					if (mRecorder != null && mRecorder.getDuration() > 0) {
						recordFinish();
						mRecordStatus = RECORD_STATUS_CLOSE;
					} else {
						Toast.makeText(RecordActivity.this,
								getString(R.string.record_short),
								Toast.LENGTH_SHORT).show();
						mIsUpdateTime = false;
						mHandler.removeMessages(MSG_UPDATE_TIME);
						if (mRecorder != null) {
							mRecorder.stopRecording();
						}
						mRecordStatus = RECORD_STATUS_INITE;
					}
				} else {
					// Recording starts before the status becomes START, so the first timer update
					// already reads the running recorder.
					recordStart();
					// 强制刷新VIEW
					mPinView.invalidate();
					mPlayProgress.invalidate();
					mRecordStatus = RECORD_STATUS_START;
					mImgRecord.setImageResource(R.drawable.micophone_start);
					mTxtMicrophone.setText(getResources().getString(
							R.string.record_micro_close));
					mMicrophonebottom.setVisibility(View.VISIBLE);
					mPinView.setVisibility(View.VISIBLE);
					mImgPinButtom.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_audio);
		mBtnCancel = (ImageButton) findViewById(R.id.share_record_cancel);
		mBtnRecord = (ImageButton) findViewById(R.id.btn_microphone_bg);
		mPinView = (RecordVUMeter) findViewById(R.id.microphone_up);
		mImgPinButtom = (ImageView) findViewById(R.id.microphone_bottom);
		mTxtMicrophone = (TextView) findViewById(R.id.txt_microphone);
		mTxtTime = (TextView) findViewById(R.id.microphone_time_middle);
		mImgRecord = (ImageView) findViewById(R.id.btn_microphone_up);
		mMicrophonebottom = (RelativeLayout) findViewById(R.id.microphone_progress);
		mMicrophonebottom.setVisibility(View.GONE);
		mPlayProgress = (RecordProgress) findViewById(R.id.microphone_bar);
		mBtnRecord.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mRecorder = new AudioRecorder();
		mRecorder.setErrorListener(this);
		mPinView.setRecorder(mRecorder);
		mPinView.setVisibility(View.GONE);
		mPinView.setVisibility(View.GONE);
		mImgPinButtom.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		if (mIsUpdateTime) {
			mIsUpdateTime = false;
			mRecorder.stopRecording();
		}
		mHandler.removeMessages(MSG_UPDATE_TIME);
		super.onDestroy();
	}

	@Override
	public void onError(int errorCode) {
	}

	private void recordFinish() {
		mIsUpdateTime = false;
		// The path and duration are read before stopRecording is called.
		mSoundUrl = mRecorder.getOutputFile().getAbsolutePath();
		mSoundLength = mRecorder.getDuration();
		if (mSoundUrl != null && !"".equals(mSoundUrl)) {
			if (mSoundLength == 0) {
				Toast.makeText(RecordActivity.this,
						getString(R.string.record_short), Toast.LENGTH_SHORT)
						.show();
				// A zero-length recording is discarded along with its file, and the user stays on
				// this screen.
				File file = new File(mSoundUrl);
				if (file.exists()) {
					// 文件存在就删除文件
					file.delete();
				}
				mBtnRecord.setVisibility(View.VISIBLE);
				mPlayProgress.setVisibility(View.GONE);
				mRecorder.stopRecording();
			} else {
				mRecorder.stopRecording();
				Intent intent = new Intent(RecordActivity.this,
						ShareActivity.class);
				intent.putExtra("crowd_type",
						getIntent().getIntExtra("crowd_type", -1));
				intent.putExtra("type", 4);
				intent.putExtra("soundUrl", mSoundUrl);
				intent.putExtra("soundLength", mSoundLength);
				startActivityForResult(intent, 1);
				finish();
			}
		}
	}

	private void recordStart() {
		mIsUpdateTime = true;
		mRecorder.startRecording(3, ".amr", RecordActivity.this);
		updateTimerView();
	}

	/**
	 * updateTimerView.
	 */
	public final void updateTimerView() {
		int length = mRecorder.getDuration();
		// 当时间达到3分钟录音停止,时间显示为3:00
		if (length >= 180) {
			mTxtTime.setText(getTime(180));
			recordFinish();
		} else {
			if (mIsUpdateTime) {
				mTxtTime.setText(getTime(length));
				mPlayProgress.updateProgress(length);
				// The method reschedules itself each second. The loop ends once recordFinish sets
				// mIsUpdateTime to false.
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
			}
		}
	}
}
