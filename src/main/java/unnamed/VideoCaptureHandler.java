/*
 * Both messages re-post themselves on mActivity.handler, so each runs as a loop until its pending
 * messages are removed from the handler. RECORDING flips the shared static transition drawable
 * every 500 ms, and the static lightOn records which direction to run next. TIMING adds one second
 * per tick up to 30, then shows a toast and calls finishCapture.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.VideoCaptureActivity;

/**
 * Message RECORDING blinks the recording indicator and message TIMING counts recorded seconds.
 */
public class VideoCaptureHandler extends Handler {
    final VideoCaptureActivity mActivity;

    public VideoCaptureHandler(VideoCaptureActivity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case VideoCaptureActivity.RECORDING:
            if (!VideoCaptureActivity.lightOn) {
                VideoCaptureActivity.drawable.startTransition(500);
                VideoCaptureActivity.lightOn = true;
            } else {
                VideoCaptureActivity.drawable.reverseTransition(500);
                VideoCaptureActivity.lightOn = false;
            }
            mActivity.handler.sendEmptyMessageDelayed(VideoCaptureActivity.RECORDING, 500);
            break;
        case VideoCaptureActivity.TIMING:
            // Example: at 29 the tick shows 30 and posts again. The next tick, one second later,
            // sees 30 and ends the capture.
            if (mActivity.seconds < 30) {
                mActivity.seconds++;
                mActivity.timeText.setText(mActivity.format(mActivity.seconds));
                mActivity.handler.sendEmptyMessageDelayed(VideoCaptureActivity.TIMING, 1000);
            } else {
                Toast.makeText(mActivity.getApplicationContext(), R.string.max_video_capture_duration_exceed,
                        Toast.LENGTH_LONG).show();
                mActivity.finishCapture();
            }
            break;
        }
        super.handleMessage(msg);
    }
}
