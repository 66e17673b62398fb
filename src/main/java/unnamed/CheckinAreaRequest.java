/*
 * Request callback for the check-in area lookup. The URL comes from a string resource, and the
 * result is written into fields and views of the share activity. A non-empty "data" string becomes
 * the current location. An empty result or a failure hides the location row, restores the check-in
 * button image and shows a toast.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareActivity;

import org.json.JSONObject;

/**
 * 签到的请求
 * 
 * 
 */
public class CheckinAreaRequest extends ApiRequest {

	final ShareActivity activity;

	public CheckinAreaRequest(ShareActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onFailure(FailType type, int statusCode, String errorMessage, JSONObject errorResponse) {
		// Failure resets the same views that an empty success result resets.
		activity.locationLayout.setVisibility(View.GONE);
		activity.mCheckinorCameraBtn.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.share_publish_checkin));
		// An empty server message falls back to the generic network string.
		if (TextUtils.isEmpty(errorMessage)) {
			Toast.makeText(context, R.string.network_null, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess(JSONObject response) {
		String areaDesc = JsonUtils.getStringFromObject(response, "data");
		if (areaDesc != null && !"".equals(areaDesc)) {
			activity.mProgressBar.setVisibility(View.GONE);
			// Commas are removed by splitting and joining the parts again, e.g. "A,B,C" becomes
			// "ABC".
			String[] str = areaDesc.split(",");
			activity.currentLocation = "";
			for (int i = 0; i < str.length; i++) {
				activity.currentLocation += str[i];
			}
			if (activity.locationData != null) {
				activity.locationData.setAddress(activity.currentLocation);
			}
			// Labels longer than 16 characters keep the first 15 plus "..", so a 20-character name
			// shows as 17 characters, while a 16-character name is shown whole.
			if (activity.currentLocation.length() > 16) {
				activity.whereIam.setText(activity.currentLocation.substring(0, 15) + "..");
			} else {
				activity.whereIam.setText(activity.currentLocation);
			}
		} else {
			activity.locationLayout.setVisibility(View.GONE);
			activity.mCheckinorCameraBtn.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.share_publish_checkin));
			Toast.makeText(context, activity.getString(R.string.checkin_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_checkin_area);
	}

}
