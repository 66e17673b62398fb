/*
 * A PlainApiRequest for RecordPlayActivity: it shows the download spinner, fetches the recording
 * from mRecordUrl, hands it to the activity's player and, on any error, closes the screen.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.RecordPlayActivity;

import java.io.File;

/**
 * Downloads mActivity.mRecordUrl into the cache file of that url, then plays it.
 */
public class SoundFileDownloader extends PlainApiRequest {
    final RecordPlayActivity mActivity;

    public SoundFileDownloader(RecordPlayActivity activity, Context context) {
        super(context);
        mActivity = activity;
    }

    @Override
    public void onPrepare() {
        // Shown on prepare and hidden again in onFinish.
        mActivity.mDownProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Any failure shows a toast and closes the screen.
     */
    @Override
    public void showError(FailType failType, int errorCode, String errorMessage) {
        Toast.makeText(mActivity, mActivity.getString(R.string.play_record_fail), Toast.LENGTH_SHORT).show();
        mActivity.finish();
    }

    /**
     * The file is moved to the cache path of the url, where the screen looks first next time.
     */
    @Override
    public void onMessage(String result) {
        // Nothing is moved or played when the screen is closing or its player is gone, so playback
        // never starts on a screen that is going away.
        if (!mActivity.isFinishing() && mActivity.mSoundPlayer != null) {
            // The cache path is derived from the same URL the request fetched, so a later visit
            // finds the file there.
            String path = DiskCache.resolveUrlPath(mActivity.mRecordUrl);
            FileUtils.moveFile(result, path);
            mActivity.mSoundPlayer.playFile(new File(path));
        }
    }

    @Override
    public void onFinish() {
        mActivity.mDownProgress.setVisibility(View.GONE);
        mActivity.mDownJson = null;
    }

    @Override
    public String getUrl() {
        return mActivity.mRecordUrl;
    }

}
