/*
 * Receives the callbacks of an Avprocess transcode for VideoEncodeActivity. onProbed runs first:
 * an input with isExt false closes the activity. Otherwise it starts transcoding to
 * mVideoOutputPath and shows a progress bar whose max is the packet count. onTranscodeProccess
 * then updates the bar and percent text. onTranscoded opens ShareActivity with the output video on
 * success or shows an error toast, and it closes the encoding activity in both cases.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareActivity;
import com.taobao.hupan.activity.VideoEncodeActivity;
import com.taobao.video.Avprocess;

public class TranscodeListener extends Avprocess.IVideoTrancode {
    final VideoEncodeActivity mActivity;

    public TranscodeListener(VideoEncodeActivity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public void onProbed(boolean isExt, boolean isSupportExt) {
        if (false == isExt){
            Toast.makeText(mActivity, mActivity.getString(R.string.video_ext_no_support), Toast.LENGTH_SHORT).show();
            mActivity.finish();
        } else {
            Avprocess avprocess = Avprocess.getInstance(mActivity);
            if (isSupportExt) {
                // The begin toast is shown only when isSupportExt is true; transcoding starts
                // either way.
                Toast.makeText(mActivity, mActivity.getString(R.string.video_transcode_begin), Toast.LENGTH_SHORT).show();
            }
            boolean transcodeIsSucess = avprocess.av_transcode(mActivity.mVideoOutputPath);
            if (false == transcodeIsSucess) {
                Toast.makeText(mActivity, mActivity.getString(R.string.video_transcode_delay), Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }
            mActivity.mPercent.setVisibility(View.VISIBLE);
            mActivity.mProgress.setVisibility(View.VISIBLE);
            mActivity.mProgress.setMax(avprocess.getPackets());
        }
    }

    @Override
    public void onTranscodeProccess(int cur, int max) {
        mActivity.mProgress.setProgress(cur);
        // The percent is computed in doubles and then truncated. Example: cur 37 of max 150 gives
        // 24.66, shown as 24%.
        mActivity.mPercent.setText(mActivity.getString(R.string.video_transcode_progress) + (int)((100.0 * cur / max)) + "%");
    }

    @Override
    public void onTranscoded(boolean isSuccess, String videoPath, int duration, int ratio) {
        if (isSuccess) {
            Intent intent = new Intent(mActivity, ShareActivity.class);
            // The output path goes under image_path, with the crowd type, the duration as
            // videoLength, video_not_save true and type 5.
            intent.putExtra("image_path", videoPath);
            intent.putExtra("crowd_type", mActivity.mCrowdType);
            intent.putExtra("videoLength", duration);
            intent.putExtra("video_not_save", true);
            intent.putExtra("type", 5);
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.video_transcode_err), Toast.LENGTH_SHORT).show();
        }
        mActivity.finish();
    }
}
