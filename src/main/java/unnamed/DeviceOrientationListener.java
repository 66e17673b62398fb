/*
 * Updates the activity's mOrientation from the sensor callbacks. Readings that arrive as
 * ORIENTATION_UNKNOWN, as when the device lies flat, leave the last value in place.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;

import com.taobao.hupan.activity.VideoCaptureActivity;

/**
 * Keeps VideoCaptureActivity.mOrientation at the device rotation rounded to 0, 90, 180 or 270
 * degrees, which the recorder's orientation hint is computed from.
 */
public class DeviceOrientationListener extends OrientationEventListener {
    final VideoCaptureActivity mActivity;

    public DeviceOrientationListener(VideoCaptureActivity activity, Context context, int rate) {
        super(context, rate);
        mActivity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Adding 45 before the integer division rounds to the nearest quarter turn, and the modulo
        // folds 360 back to 0. Example: 44 gives 0, 45 gives 90, and 350 gives 395/90*90 = 360,
        // then 0.
        mActivity.mOrientation = ((orientation + 45) / 90 * 90) % 360;
    }
}
