/*
 * Dialog click handler that searches for the saved keyword around the activity's current map
 * position, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.CheckinBemapActivity;

public class CheckinConfirmListener implements DialogInterface.OnClickListener {

    final CheckinBemapActivity mActivity;

    public CheckinConfirmListener(CheckinBemapActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The point stores micro-degrees, so dividing by 1E6 gives degrees; 31230000 becomes
        // 31.23.
        double longitude = mActivity.getMyPosition().getLongitudeE6() / 1E6;
        double latitude = mActivity.getMyPosition().getLatitudeE6() / 1E6;
        mActivity.mCheckinCommon.searchByKeyword(longitude, latitude, mActivity.mKeyWordStrCopy);
    }
}
