/*
 * Reacts to camera errors reported for VideoCaptureActivity. On error code 100 it shows a long
 * failure toast and closes the activity; any other code is ignored.
 */
package unnamed;

import android.hardware.Camera;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.VideoCaptureActivity;

public class CameraErrorCallback implements Camera.ErrorCallback {
    final VideoCaptureActivity mActivity;

    public CameraErrorCallback(VideoCaptureActivity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public void onError(int error, Camera camera) {
        switch (error) {
        case 100:
            Toast.makeText(mActivity.getApplicationContext(), R.string.camera_failure_message,
                    Toast.LENGTH_LONG).show();
            mActivity.finish();
            break;
        }
    }
}
