package com.taobao.hupan.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;

import java.io.File;

import unnamed.AudioPlayer;
import unnamed.DiskCache;
import unnamed.NetworkUtil;
import unnamed.PlayerStateListener;
import unnamed.RequestParams;
import unnamed.SoundFileDownloader;
import unnamed.TopicUtils;

/**
 * 语音播放
 */
public class RecordPlayActivity extends BaseActivity implements
        View.OnClickListener, PlayerStateListener {
    // Url for server
    public String mRecordUrl;
    // 播放Player
    public AudioPlayer mSoundPlayer;
    // Groove bar
    private ImageView mProgress;
    // 点
    private ImageView mDot;
    // 停止按钮
    private ImageView mRecordStop;
    // 时间Text
    private Chronometer mTime;
    // 录音长度
    private int mRecordLength;
    // 显示录音下载框
    public ProgressBar mDownProgress;
    // 声音文件的下载器
    public SoundFileDownloader mDownJson;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_play_stop:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_play);
        mProgress = (ImageView) findViewById(R.id.record_play_progress);
        mDot = (ImageView) findViewById(R.id.record_play_dot);
        mRecordStop = (ImageView) findViewById(R.id.record_play_stop);
        mRecordStop.setOnClickListener(this);
        mTime = (Chronometer) findViewById(R.id.record_play_time);
        mTime.setText(TopicUtils.formatDuration(0));
        mDownProgress = (ProgressBar) findViewById(R.id.down_progress);
            mRecordUrl = getIntent().getStringExtra("url");
            mRecordLength = getIntent().getIntExtra("length", 0);
            // The cache path is derived from the URL. An existing cached file plays at once;
            // otherwise the file is downloaded first.
            String filePath = DiskCache.resolveUrlPath(mRecordUrl);
            File f = new File(filePath);
            // 查看网络是否是可以用的，如果不可用没有本地缓存提示用户
            if (!f.exists()
                    && NetworkUtil.getNetworkState(RecordPlayActivity.this) == 0) {
                Toast.makeText(RecordPlayActivity.this,
                        getString(R.string.network_null), Toast.LENGTH_LONG).show();
                RecordPlayActivity.this.finish();
            } else {
                // The player comes from getInstance. This activity sets itself as the listener and
                // releases the player in onPause.
                mSoundPlayer = AudioPlayer.getInstance();
                mSoundPlayer.setStateListener(this);
                if (f.exists()) {
                    mSoundPlayer.playFile(f);
                } else {
                    mDownJson = new SoundFileDownloader(RecordPlayActivity.this,
                            this);
                    mDownJson
                            .start((RequestParams) null);
                }
            }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在onPause时候需要做一些清空
        if (mSoundPlayer != null) {
            mSoundPlayer.stop();
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
        if (mTime != null) {
            mTime.stop();
        }

    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            // 开始播放
            case 3: {
                mProgress.setVisibility(View.VISIBLE);
                mTime.setBase(SystemClock.elapsedRealtime());
                mTime.start();
                // Only X scales, from 0 to 1, around a pivot at pixel (1, 0.5) near the left edge,
                // so the bar grows rightward.
                ScaleAnimation animation = new ScaleAnimation(0, 1, 1, 1, 1, 0.5f);
                animation.setDuration(mRecordLength * 1000);
                animation.setInterpolator(new LinearInterpolator());
                animation.setFillAfter(true);
                // The dot moves the track width minus its own 13 dp width, so it stops inside the
                // track. For example, at density 2 it stops 26 px short of the track width.
                float dot_width = 13 * ApplicationHelper.getDensity();
                TranslateAnimation translationAnimation = new TranslateAnimation(0,
                        getResources().getDimensionPixelSize(R.dimen.record_play_width)
                                - dot_width, 0, 0);
                translationAnimation.setDuration(mRecordLength * 1000);
                translationAnimation.setInterpolator(new LinearInterpolator());
                translationAnimation.setFillAfter(true);
                mProgress.startAnimation(animation);
                mDot.startAnimation(translationAnimation);
            }
            break;
            // 播放结束
            case 4: {
                // This skips the cleanup when the activity is already finishing, for example after
                // the stop button was tapped.
                if (isFinishing() == false) {
                    if (mProgress != null)
                        mProgress.clearAnimation();
                    if (mDot != null)
                        mDot.clearAnimation();
                    RecordPlayActivity.this.finish();
                }
            }
            break;
            // 播放失败
            case 2:
                // Playback failure closes the screen after the toast.
                Toast.makeText(RecordPlayActivity.this,
                        getString(R.string.play_record_fail), Toast.LENGTH_SHORT).show();
                RecordPlayActivity.this.finish();
                break;
            default:
                break;
        }

    }
}
