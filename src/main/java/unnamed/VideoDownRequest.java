/*
 * Progress arrives through onResult and is shown on mActivity's bar and percent text. onMessage
 * receives the downloaded file's path but acts only while the activity is not finishing; an empty
 * path just closes the activity. showError replaces the base error display with a toast and closes
 * the activity. onFinish clears mDownJson on the activity after the base class's own handling.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.VideoDownActivity;

/**
 * Downloads mActivity.mVideoUrl with percent progress, then moves it to the cache path of the url,
 * where the timeline and the details look first next time, and opens it.
 */
public class VideoDownRequest extends PlainApiRequest {
    final VideoDownActivity mActivity;

    public VideoDownRequest(VideoDownActivity activity, Context context) {
        super(context);
        mActivity = activity;
    }

    @Override
    public void onResult(int progress) {
        super.onResult(progress);
        mActivity.mProgress.setProgress(progress);
        mActivity.mPercent.setText(progress + "%");
    }

    @Override
    public void showError(FailType failType, int errorCode, String errorMessage) {
        Toast.makeText(mActivity, mActivity.getString(R.string.video_download_fail), Toast.LENGTH_SHORT).show();
        mActivity.finish();
    }

    @Override
    public void onMessage(String result) {
        super.onMessage(result);
        if (!mActivity.isFinishing()) {
            if (!TextUtils.isEmpty(result)) {
                mActivity.isStartLock = false;
                String path = DiskCache.resolveUrlPath(mActivity.mVideoUrl);
                FileUtils.moveFile(result, path);
                TopicUtils.openVideo(path, mActivity);
            }
            mActivity.finish();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        mActivity.mDownJson = null;
    }

    @Override
    public String getUrl() {
        return mActivity.mVideoUrl;
    }

}
