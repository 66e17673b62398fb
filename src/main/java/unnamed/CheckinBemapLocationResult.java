/*
 * Receives a location string for the checkin map screen, stores it on the activity, and then
 * either reports an error or passes the string on to be loaded.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.CheckinBemapActivity;
import com.taobao.hupan.map.google.TelephonyLocation.LocationResult;

public class CheckinBemapLocationResult extends LocationResult {

    final CheckinBemapActivity mActivity;

    public CheckinBemapLocationResult(CheckinBemapActivity activity) {
        mActivity = activity;
    }

    @Override
    public void gotLocation(String location) {
        mActivity.mLocation = location;
        // A null, empty or '#'-less string counts as a failed lookup: the frame layout is hidden,
        // an error toast is shown, and loading is skipped. The string is stored on the activity
        // before this check.
        if (TextUtils.isEmpty(location) || !location.contains("#")) {
            mActivity.mFrameLayout.setVisibility(View.GONE);
            Toast.makeText(mActivity.mContext, mActivity.getString(R.string.checkin_error),
                           Toast.LENGTH_SHORT).show();
            return;
        }
        mActivity.mCheckinCommon.loadByLocationString(location);
    }
}
